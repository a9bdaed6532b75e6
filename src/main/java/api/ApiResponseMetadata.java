package api;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ApiResponseMetadata {
    public final String status;
    public final String message;
    public final String correlationId;

    /**
     * All three values must be non-null, because hashCode and isSuccess dereference them.
     * parseMetadata never passes null.
     */
    public ApiResponseMetadata(String status, String message, String correlationId) {
        this.status = status;
        this.message = message;
        this.correlationId = correlationId;
    }

    /**
     * Combines the same three fields that equals compares, so equal objects get equal hashes.
     */
    public int hashCode() {
        int hashCode = status.hashCode() * 31;

        int c = (hashCode + this.message.hashCode()) * 31;
        return this.correlationId.hashCode() + c;

    }

    public String toString() {
        StringBuilder sb = new StringBuilder("InternalApiResponseMetadata(status=");
        sb.append(this.status);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", correlationId=");
        return sb.append(this.correlationId).append(')').toString();

    }

    /**
     * Matching is case-insensitive, so "SUCCESS" also counts. Locale.ROOT keeps the lowercasing
     * independent of the device language, for example the Turkish dotless i.
     */
    public final boolean isSuccess() {
        Locale locale = Locale.ROOT;

        Intrinsics.checkNotNullExpressionValue(this.status.toLowerCase(locale), "this as java.lang.String).toLowerCase(Locale.ROOT)");
        return Intrinsics.areEqual(this.status.toLowerCase(locale), "success");
    }

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if ((obj instanceof ApiResponseMetadata)) {
            ApiResponseMetadata other = (ApiResponseMetadata) obj;
            if (!Intrinsics.areEqual(this.status, other.status)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.message, other.message)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.correlationId, other.correlationId)) {
                return false;

            }
            return true;
        }
        return false;

    }
}
