package api;

import okhttp3.HttpUrl;

/**
 * Builds the backend URLs the URL providers hand out. When the system property
 * "obridex.backend.url" is set (e.g. "http://127.0.0.1:8080"), every URL keeps its path and query
 * but takes that scheme, host and port; unset, the URL stands as written.
 */
public final class BackendUrl {
    public static final String PROPERTY = "obridex.backend.url";

    private BackendUrl() {
    }

    public static HttpUrl get(String url) {
        HttpUrl parsed = HttpUrl.get(url);
        String override = System.getProperty(PROPERTY);
        if (override == null || override.isEmpty()) {
            return parsed;
        }
        HttpUrl base = HttpUrl.get(override);
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
