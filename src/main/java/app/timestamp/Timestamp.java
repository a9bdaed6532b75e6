/*
 * Holds a point in time as two millisecond longs, an instant and an offset. toDateTime, toString,
 * formatUtc and compareTo all work on the sum of the two. isPositive and plusMillis use the
 * instant alone, and equals and hashCode compare both fields separately. The Joda formatter is
 * built on first use through the shared lazy holder, by TimestampFormatterFactory, and is then
 * reused by every instance.
 */
package app.timestamp;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

public final class Timestamp
implements Comparable<Timestamp> {
    /**
     * Both fields are zero, so isPositive is false and toDateTime gives the epoch.
     */
    public static final Timestamp ZERO = new Timestamp(0L, 0L);
    public static final Lazy<DateTimeFormatter> timestampFormatter = LazyKt.lazy(TimestampFormatterFactory.INSTANCE);
    public final long instantMillis;
    public final long offsetMillis;

    public Timestamp(long instantMillis, long offsetMillis) {
        this.instantMillis = instantMillis;
        this.offsetMillis = offsetMillis;
    }

    /**
     * The pattern prints a literal Z, so the date-time is moved to UTC first.
     */
    public final String formatUtc() {
        DateTimeFormatter formatter = timestampFormatter.getValue();
        Intrinsics.checkNotNullExpressionValue(formatter, "<get-timestampFormatter>(...)");
        // withZone changes only the zone the sum is shown in, not the instant. For example,
        // instant 0 with offset 3600000 prints 1970-01-01T01:00:00Z.
        String formatted = formatter.print(this.toDateTime().withZone(DateTimeZone.UTC));
        Intrinsics.checkNotNullExpressionValue(formatted, "timestampFormatter.print\u2026thZone(DateTimeZone.UTC))");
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
        // Hashes as 31 times the instant's hash plus the offset's hash, so values that are equal
        // under equals always hash alike.
        return Long.hashCode(this.offsetMillis) + Long.hashCode(this.instantMillis) * 31;
    }

    public final boolean isNotPositive() {
        // XOR with true negates, so zero and negative instants count as not positive whatever the
        // offset is.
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
        // Only the instant moves and the offset is carried over. For example, (1000,
        // 500).plusMillis(250) gives (1250, 500).
        return new Timestamp(this.instantMillis + millis, this.offsetMillis);
    }

    @Override
    public final String toString() {
        return this.toDateTime().toString();
    }

    public final DateTime toDateTime() {
        // The instant of the result is the sum of the two fields in the default zone, so (1000,
        // 500) gives 1500.
        return new DateTime(this.instantMillis + this.offsetMillis);
    }

    @Override
    public final int compareTo(Timestamp other) {
        Intrinsics.checkNotNullParameter(other, "other");
        long thisTotal = this.instantMillis + this.offsetMillis;
        long otherTotal = other.instantMillis + other.offsetMillis;
        // Compares the sums directly instead of subtracting them, and returns only -1, 0 or 1.
        return thisTotal < otherTotal ? -1 : (thisTotal == otherTotal ? 0 : 1);
    }
}
