/*
 * Pairs a required start timestamp with an end that may be null, and gives value equality, hashing
 * and a readable string over both. The constructor rejects only a null start.
 */
package app.timestamp;

import kotlin.jvm.internal.Intrinsics;

public final class TimestampRange {
    public final Timestamp end;
    public final Timestamp start;

    public TimestampRange(Timestamp timestamp, Timestamp timestamp2) {
        Intrinsics.checkNotNullParameter(timestamp, "from");
        this.start = timestamp;
        this.end = timestamp2;
    }

    public final boolean equals(Object object) {
        if (this != object) {
            if (!(object instanceof TimestampRange)) {
                return false;
            }
            object = (TimestampRange)object;
            if (!Intrinsics.areEqual(this.start, ((TimestampRange)object).start)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.end, ((TimestampRange)object).end)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // A null end hashes as 0, while start is hashed directly because the constructor never
        // lets it be null.
        return (this.end == null ? 0 : this.end.hashCode()) + this.start.hashCode() * 31;
    }

    public final String toString() {
        // The labels read from and to, so an open range prints as TimestampRange(from=...,
        // to=null).
        return "TimestampRange(from=" + this.start + ", to=" + this.end + ")";
    }
}
