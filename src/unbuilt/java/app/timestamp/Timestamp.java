/*
 * Holds a point in time as two millisecond longs, an instant and an offset. toDateTime, toString,
 * formatUtc and compareTo use their sum, while isPositive and plusMillis use the instant alone,
 * and equals and hashCode compare both fields. The formatter is taken from timestampFormatter,
 * which wraps TimestampFormatterFactory.INSTANCE and is shared by all instances.
 */
package app.timestamp;

import h8.e_2;

import t8.j_2;

import x9.g_2;
import x9.r_2;

import y9.d;

public final class Timestamp
implements Comparable<Timestamp> {
    public static final Timestamp ZERO = new Timestamp(0L, 0L);
    public static final e_2 timestampFormatter = new e_2(TimestampFormatterFactory.INSTANCE);
    public final long instantMillis;
    public final long offsetMillis;

    public Timestamp(long instantMillis, long offsetMillis) {
        this.instantMillis = instantMillis;
        this.offsetMillis = offsetMillis;
    }

    public final String formatUtc() {
        Object object = timestampFormatter.a();
        j_2.d("<get-timestampFormatter>(...)", object);
        ba.b_2 formatter = (ba.b_2)object;
        d dateTime = this.toDateTime();
        r_2 utc = g_2.p;
        x9.a_2 chronology = x9.e_2.a(dateTime.p.H(utc));
        // A new x9.b_2 is built only when the chronology obtained for utc differs from the one
        // dateTime already holds. Otherwise dateTime itself is printed.
        String formatted = formatter.b(chronology != dateTime.p ? new x9.b_2(dateTime.o, chronology) : dateTime);
        j_2.d("timestampFormatter.print\u2026thZone(DateTimeZone.UTC))", formatted);
        return formatted;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (!(object instanceof Timestamp)) {
                return false;
            }
            Timestamp timestamp = (Timestamp)object;
            long thisMillis = this.instantMillis;
            long otherMillis = timestamp.instantMillis;
            if (thisMillis != otherMillis) {
                return false;
            }
            thisMillis = this.offsetMillis;
            otherMillis = timestamp.offsetMillis;
            if (thisMillis != otherMillis) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes as 31 times the instant's hash plus the offset's hash, so values equal under
        // equals hash alike.
        return Long.hashCode(this.offsetMillis) + Long.hashCode(this.instantMillis) * 31;
    }

    public final boolean isNotPositive() {
        // XOR with true negates, so zero and negative instants are not positive and the offset
        // plays no part.
        return this.isPositive() ^ true;
    }

    public final boolean isPositive() {
        long millis = this.instantMillis;
        boolean positive = false;
        if (millis > 0L) {
            positive = true;
        }
        return positive;
    }

    public final Timestamp plusMillis(long millis) {
        // For example, (1000, 500).plusMillis(250) gives (1250, 500), with the offset carried over
        // unchanged.
        return new Timestamp(this.instantMillis + millis, this.offsetMillis);
    }

    @Override
    public final String toString() {
        return this.toDateTime().toString();
    }

    public final x9.b_2 toDateTime() {
        // Built from the sum, so (1000, 500) and (1500, 0) give the same millisecond value.
        return new x9.b_2(this.instantMillis + this.offsetMillis);
    }

    @Override
    public final int compareTo(Timestamp other) {
        j_2.e("other", (Object)other);
        long thisTotal = this.instantMillis + this.offsetMillis;
        long otherTotal = other.instantMillis + other.offsetMillis;
        // Orders by the sum alone and returns only -1, 0 or 1.
        return thisTotal < otherTotal ? -1 : (thisTotal == otherTotal ? 0 : 1);
    }
}
