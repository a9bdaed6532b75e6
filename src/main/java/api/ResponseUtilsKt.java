package api;

import app.preferences.UserPreferences;

import com.google.gson.Gson;

import json.JsonUtils;

import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import timber.log.Timber;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public final class ResponseUtilsKt {

    /**
     * Reads the whole body as text and parses it as JSON. On a parse failure it logs the text and
     * returns an empty map instead of throwing.
     */
    public static final Map<String, ?> parseBodyToMap(ResponseBody body) {
        Intrinsics.checkNotNullParameter(body, "<this>");
        BufferedSource source = body.source();
        String string;
        try {
            MediaType contentType = body.contentType();
            // This is the fallback charset when the body has no content type or the content type
            // names no charset.
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(charset, "defaultValue");
            if (contentType != null) {
                Charset detected = contentType.charset(charset);
                if (detected != null) {
                    charset = detected;
                }
            }
            string = source.readString(Util.readBomAsCharset(source, charset));
        } catch (Throwable throwable) {
            // The source is closed on both paths, and the read failure is rethrown
            // afterwards.
            try {
                throw sneakyThrow(throwable);
            } finally {
                CloseableKt.closeFinally(source, throwable);
            }
        }
        CloseableKt.closeFinally(source, null);

        Map<String, ?> map;

        try {
            Gson gson = new Gson();
            // A body that is not a JSON object throws here and takes the catch path.
            Object parsed = gson.fromJson(string, Map.class);

            Intrinsics.checkNotNullExpressionValue(parsed, "{\n        Gson().fromJso\u2026g, Map::class.java)\n    }");
            map = (Map<String, ?>) parsed;

        } catch (Exception exception) {
            Timber.e(exception, "Couldn't parse ResponseBody: '%s'", string);
            map = MapsKt.emptyMap();
        }
        return map;
    }

    /**
     * URLEncoder writes spaces as '+' and a literal '+' as "%2B", so only spaces become "%20". For
     * example, "a b" becomes "a+b" and then "a%20b".
     */
    public static final String urlEncodeSpaces(UserPreferences account) {
        try {
            String encode = URLEncoder.encode(account.username, "utf-8");
            Intrinsics.checkNotNullExpressionValue(encode, "encode(this, \"utf-8\")");
            return StringsKt.replace(encode, "+", "%20", false);

        } catch (Throwable throwable) {
            // Rethrows the checked encoding exception without declaring it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * If no "meta" map is found, the status is "bad-response". A missing status or correlation_id
     * becomes "unknown", and a missing message becomes "none". A non-String value throws
     * ClassCastException.
     */
    public static final ApiResponseMetadata parseMetadata(Map<?, ?> map) {
        Map result = JsonUtils.getMap("result", map);
        Map meta;

        // "meta" is looked up inside "result" first, then at the top level
        if (result == null || (meta = JsonUtils.getMap("meta", result)) == null) {
            meta = JsonUtils.getMap("meta", map);
        }

        if (meta == null) {
            return new ApiResponseMetadata("bad-response", "responseBody didn't have expected format", "unknown");
        }

        String status = "unknown";
        String property0 = (String) meta.get("status");

        if (property0 == null) {
            property0 = status;
        }
        String property1 = (String) meta.get("message");

        if (property1 == null) {
            property1 = "none";
        }
        String property2 = (String) meta.get("correlation_id");

        if (property2 != null) {
            status = property2;
        }

        return new ApiResponseMetadata(property0, property1, status);
    }

    public static final OkHttpClient withRetryOnConnectionFailure(OkHttpClient httpClient) {
        Intrinsics.checkNotNullParameter(httpClient, "<this>");
        OkHttpClient.Builder httpClientBuilder = httpClient.newBuilder();
        httpClientBuilder.retryOnConnectionFailure(true);
        return httpClientBuilder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
