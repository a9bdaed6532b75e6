/*
 * One timestamped telemetry record holding a time in milliseconds and its fields object,
 * serialized by Gson under the keys timestamp and fields. TelemetryEntryBuilder creates it with
 * the range end's instantMillis plus offsetMillis as the time.
 */
package telemetry;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class TelemetryEntry {

    @SerializedName("timestamp")
    public final long timestamp;

    @SerializedName("fields")
    public final TelemetryEntryFields fields;

    public TelemetryEntry(long timeInMillis, TelemetryEntryFields telemetryEntryFields) {
        this.timestamp = timeInMillis;
        this.fields = telemetryEntryFields;
    }

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelemetryEntry)) {
            return false;
        } else {
            TelemetryEntry other = (TelemetryEntry) obj;
            if (this.timestamp != other.timestamp) {
                return false;
            } else {
                return Objects.equals(this.fields, other.fields);
            }
        }
    }

    public int hashCode() {
        // Folds the long into an int as Long.hashCode does, XOR of the high and low 32 bits, then
        // combines it with the fields hash using the 31 multiplier; fields must be non-null here.
        return ((int) (this.timestamp ^ this.timestamp >>> 32) * 31) + this.fields.hashCode();
    }

    public String toString() {

        StringBuilder builder = new StringBuilder();
        // The label says timeInMillis although the serialized key is timestamp, so log text and
        // JSON use different names.
        builder.append("TelemetryEntry(timeInMillis=");
        builder.append(this.timestamp);
        builder.append(", telemetryEntryFields=");
        builder.append(this.fields);
        builder.append(')');
        return builder.toString();
    }
}
