/*
 * Holds the user id that is sent with a telemetry batch, serialized under the JSON key user_id,
 * with value equality on that id; TelemetryEntryBuilder builds one for each batch it returns.
 */
package telemetry;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class TelemetryAuthFields {

    @SerializedName("user_id")
    public final String userId;

    public TelemetryAuthFields(String userId) {
        this.userId = userId;
    }

    public String toString() {

        return "TelemetryAuthFields(userId="
                + this.userId
                + ')';
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelemetryAuthFields)) {
            return false;
        } else {
            TelemetryAuthFields other = (TelemetryAuthFields) obj;
            return Objects.equals(this.userId, other.userId);
        }
    }

    public int hashCode() {
        // Calls userId.hashCode() directly, so the id must be non-null when hashing; equal ids
        // give equal hashes, as equals requires.
        return this.userId.hashCode();
    }
}
