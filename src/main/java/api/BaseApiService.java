package api;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import app.preferences.PreferenceRepository;
import g9.t;
import g9.w_2;
import g9.z_2;
import jobSchedulerStore.RetrievalResult;

import java.io.IOException;

public abstract class BaseApiService {
    public final PreferenceRepository preferences;
    public static final t JSON_MEDIA_TYPE = i9.c_2.a("application/json");

    public BaseApiService(PreferenceRepository preferenceRepository) {
        t8.j_2.e("preferenceRepository", preferenceRepository);
        this.preferences = preferenceRepository;
    }

    /**
     * Takes its Authorization value from built-in strings, not from user credentials.
     */
    public static void addDefaultAuthHeader(w_2.a_2 builder) {
        builder.a("Authorization", d5.a_2.c(
                p5.b_2.l("ODg3ODM3ODIzOGM4NGY5Zjg3ZGYK").concat(p5.b_2.l("NzFmM2VmZDM3NjYyMGZkYjAxNzcK")),
                p5.b_2.l("N2NmYzAwYTVjZDQ2YzI4NDRjOWY4YWVkYTJlMjEzCg==").concat(p5.b_2.l("NmRlMWU3ZDU5Nwo=")),
                z8.a_2.e));

    }

    /**
     * A null key or secret becomes "", so the header is always added. Callers that need real
     * values check hasCredentials first.
     */
    public static void addAuthHeader(w_2.a_2 builder, AuthenticationCredentials credentials) {

        t8.j_2.e("inputCreds", credentials);
        String empty = "";
        String key = credentials.getUserKey();
        String secret = credentials.getUserSecret();
        builder.a("Authorization", d5.a_2.c(key != null ? key : empty, secret != null ? secret : empty, z8.a_2.e));
    }

    /**
     * Any code outside authErrorCodes becomes NON_AUTH_HTTP_CLIENT_ERROR, so pass only
     * client-error responses here. The body is parsed only to log its correlation id.
     */
    public static RequestResult handleClientError(Object payload, String username, String requestName, z_2 response) {
        t8.j_2.e("username", username);

        t8.j_2.e("requestName", requestName);
        ApiResponseMetadata parseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.u));

        int code = response.r;
        boolean unauthorized = StatusCodeRanges.authErrorCodes.f(code);
        String errorKind = "unauthorized";

        if (!unauthorized) {
            errorKind = "other client error";
        }


        String message = response.q;
        String correlationId = parseMetadata.correlationId;
        // Only the payload's hash is logged, which keeps its contents out of the log.
        Integer payloadHash = payload != null ? Integer.valueOf(payload.hashCode()) : null;

        da.a_2.a.e("Server returned %s for %s, username: '%s', url: '%s', message: '%s', response.code: '%s', payload.hashCode: '%s', correlationId: '%s'", errorKind, requestName, username, response.o.a, message, code, payloadHash, correlationId);

        return (unauthorized) ? RequestResult.UNAUTHORIZED : RequestResult.NON_AUTH_HTTP_CLIENT_ERROR;
    }

    public static boolean hasCredentials(AuthenticationCredentials credentials) {
        t8.j_2.e("inputCreds", credentials);

        String userKey = credentials.getUserKey();
        boolean hasKey = userKey != null && !z8.j_2.T0(userKey);
        String userSecret = credentials.getUserSecret();
        // The non-short-circuit & still gives true only when both key and secret pass.
        return hasKey & (userSecret != null && !z8.j_2.T0(userSecret));
    }

    public final RetrievalResult.RequestOutcome handleException(String requestName, Throwable throwable) {

        t8.j_2.e("requestName", requestName);

        // A null throwable is replaced so that the log line always carries an exception.
        if (throwable == null) {
            throwable = new IllegalStateException("Exception expected");
        }

        da.a_2.a.f(throwable, "Exception in %s", requestName);
        // IOExceptions are counted separately for SecondaryApiService and for other services.
        // Every other exception is recorded as a plain request failure.
        boolean isIoException = throwable instanceof IOException;
        if (isIoException) {
            if (this instanceof SecondaryApiService) {
                this.preferences.recordSecondaryIoException();
            } else {
                this.preferences.recordIoException();
            }

            return new RetrievalResult.RequestOutcome(RequestResult.IO_EXCEPTION);
        }


        this.preferences.recordRequestFailure();

        return new RetrievalResult.RequestOutcome(RequestResult.FAILED);

    }

    public final RequestResult handleBadResponse(String requestName, String username, ApiResponseMetadata apiResponseMetadata) {

        t8.j_2.e("requestName", requestName);

        t8.j_2.e("username", username);

        da.a_2.a.e("Response body from %s failed, username: '%s', message: '%s', correlation_id: '%s'", requestName, username, apiResponseMetadata.message, apiResponseMetadata.correlationId);

        // SecondaryApiService records server failures on its own counter.
        if (this instanceof SecondaryApiService) {
            this.preferences.recordSecondaryServerFailure();
        } else {
            this.preferences.recordServerFailure();
        }

        return RequestResult.BAD_RESPONSE_CONTENT;


    }

    public final RequestResult handleServerFailure(Object payload, String username, String requestName, z_2 response) {

        t8.j_2.e("username", username);

        t8.j_2.e("requestName", requestName);
        ApiResponseMetadata parseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.u));

        String message = response.q;
        String correlationId = parseMetadata.correlationId;
        Object responseCode = response.r;
        Integer payloadHash = payload != null ? Integer.valueOf(payload.hashCode()) : null;

        da.a_2.a.e("Server failure for %s, username: '%s', url: '%s', message: '%s', response.code: '%s', payload.hashCode: '%s', correlationId: '%s'", requestName, username, response.o.a, message, responseCode, payloadHash, correlationId);

        if (this instanceof SecondaryApiService) {
            this.preferences.recordSecondaryServerFailure();

        } else {
            this.preferences.recordServerFailure();
        }

        return RequestResult.FAILED;

    }

    /**
     * A body without a "meta" map parses to status "bad-response", so malformed bodies also end in
     * handleBadResponse and return BAD_RESPONSE_CONTENT.
     */
    public final RequestResult handleResponse(Object payload, String requestName, String username, z_2 response) {

        t8.j_2.e("requestName", requestName);

        t8.j_2.e("username", username);
        ApiResponseMetadata parseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.u));

        if (z8.j_2.S0("success", parseMetadata.status)) {
            Integer payloadHash = payload != null ? Integer.valueOf(payload.hashCode()) : null;
            da.a_2.a.j("Successfully called %s, url: '%s', message: '%s', username: '%s', payload.hashCode: '%s', correlation_id: '%s'", requestName, response.o.a, parseMetadata.message, username, payloadHash, parseMetadata.correlationId);
            return RequestResult.SUCCESSFUL;
        }
        return handleBadResponse(requestName, username, parseMetadata);
    }
}
