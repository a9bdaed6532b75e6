package api;

import app.preferences.UserAccount;

import g9.a0_2;
import g9.t;
import g9.u_2;

import i8.q_2;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public final class ResponseUtilsKt {

    /**
     * Reads the whole body as text and parses it as JSON. On a parse failure it logs the text and
     * returns q_2.o instead of throwing.
     */
    public static final Map<?, ?> parseBodyToMap(a0_2 body) {
        t8.j_2.e("<this>", body);
        u9.h_2 source = body.c();
        String string;
        try {
            t contentType = body.b();
            // This is the fallback charset when the body has no content type or the content type
            // names no charset.
            Charset charset = z8.a_2.b;
            t8.j_2.e("defaultValue", charset);
            if (contentType != null) {
                Charset detected = contentType.a(charset);
                if (detected != null) {
                    charset = detected;
                }
            }
            string = source.o0(i9.i_2.g(source, charset));
        } catch (Throwable throwable) {
            // The source is passed to p5.b_2.s on both paths, and the read failure is rethrown
            // afterwards.
            try {
                throw throwable;
            } finally {
                p5.b_2.s(source, throwable);
            }
        }
        p5.b_2.s(source, null);

        Map<?, ?> map;

        try {
            q7.h_2 gson = new q7.h_2();
            // A body that is not a JSON object throws here and takes the catch path.
            Object parsed = gson.b(Map.class, string);

            t8.j_2.d("{\n        Gson().fromJso\u2026g, Map::class.java)\n    }", parsed);
            map = (Map<?, ?>) parsed;

        } catch (Exception exception) {
            da.a_2.a.f(exception, "Couldn't parse ResponseBody: '%s'", string);
            map = q_2.o;
        }
        return map;
    }

    /**
     * URLEncoder writes spaces as '+' and a literal '+' as "%2B", so only spaces become "%20". For
     * example, "a b" becomes "a+b" and then "a%20b".
     */
    public static final String urlEncodeSpaces(UserAccount account) {
        try {
            String encode = URLEncoder.encode(account.username, "utf-8");
            t8.j_2.d("encode(this, \"utf-8\")", encode);
            return z8.j_2.W0(encode, "+", "%20");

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
        Map result = d5.a_2.D("result", map);
        Map meta;

        // "meta" is looked up inside "result" first, then at the top level
        if (result == null || (meta = d5.a_2.D("meta", result)) == null) {
            meta = d5.a_2.D("meta", map);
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

    public static final u_2 withRetryOnConnectionFailure(u_2 httpClient) {
        t8.j_2.e("<this>", httpClient);
        u_2.a_2 httpClientBuilder = new u_2.a_2(httpClient);
        httpClientBuilder.f = true;
        return new u_2(httpClientBuilder);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
