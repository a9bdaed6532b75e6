package api;

import java.util.Locale;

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

        int c = androidx.activity.f_2.c(this.message, hashCode, 31);
        return this.correlationId.hashCode() + c;

    }

    public String toString() {
        StringBuilder sb = new StringBuilder("InternalApiResponseMetadata(status=");
        sb.append(this.status);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", correlationId=");
        return androidx.activity.f_2.n(sb, this.correlationId, ')');

    }

    /**
     * Matching is case-insensitive, so "SUCCESS" also counts. Locale.ROOT keeps the lowercasing
     * independent of the device language, for example the Turkish dotless i.
     */
    public final boolean isSuccess() {
        Locale locale = Locale.ROOT;

        t8.j_2.d("this as java.lang.String).toLowerCase(Locale.ROOT)", this.status.toLowerCase(locale));
        return t8.j_2.a(this.status.toLowerCase(locale), "success");
    }

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if ((obj instanceof ApiResponseMetadata)) {
            ApiResponseMetadata other = (ApiResponseMetadata) obj;
            if (!t8.j_2.a(this.status, other.status)) {
                return false;
            }
            if (!t8.j_2.a(this.message, other.message)) {
                return false;
            }
            if (!t8.j_2.a(this.correlationId, other.correlationId)) {
                return false;

            }
            return true;
        }
        return false;

    }
}
