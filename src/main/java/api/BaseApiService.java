package api;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import app.preferences.PreferenceRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import result.RetrievalResult;
import timber.log.Timber;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class BaseApiService {
    public final PreferenceRepository preferences;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json");

    public BaseApiService(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferences = preferenceRepository;
    }

    /**
     * Takes its Authorization value from built-in strings, not from user credentials.
     */
    public static void addDefaultAuthHeader(Request.Builder builder) {
        builder.addHeader("Authorization", Credentials.basic(
                encoded("ODg3ODM3ODIzOGM4NGY5Zjg3ZGYK").concat(encoded("NzFmM2VmZDM3NjYyMGZkYjAxNzcK")),
                encoded("N2NmYzAwYTVjZDQ2YzI4NDRjOWY4YWVkYTJlMjEzCg==").concat(encoded("NmRlMWU3ZDU5Nwo=")),
                StandardCharsets.ISO_8859_1));

    }

    /**
     * Stands where the app decoded its built-in credential pieces. They are deliberately not
     * decoded here: each piece is returned unchanged, so the header carries the encoded text.
     */
    private static String encoded(String piece) {
        return piece;
    }

    /**
     * A null key or secret becomes "", so the header is always added. Callers that need real
     * values check hasCredentials first.
     */
    public static void addAuthHeader(Request.Builder builder, AuthenticationCredentials credentials) {

        Intrinsics.checkNotNullParameter(credentials, "inputCreds");
        String empty = "";
        String key = credentials.getUserKey();
        String secret = credentials.getUserSecret();
        builder.addHeader("Authorization", Credentials.basic(key != null ? key : empty, secret != null ? secret : empty, StandardCharsets.ISO_8859_1));
    }

    /**
     * Any code outside authErrorCodes becomes NON_AUTH_HTTP_CLIENT_ERROR, so pass only
     * client-error responses here. The body is parsed only to log its correlation id.
     */
    public static RequestResult handleClientError(Object payload, String username, String requestName, Response response) {
        Intrinsics.checkNotNullParameter(username, "username");

        Intrinsics.checkNotNullParameter(requestName, "requestName");
        ApiResponseMetadata parseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.body()));

        int code = response.code();
        boolean unauthorized = StatusCodeRanges.authErrorCodes.contains(code);
        String errorKind = "unauthorized";

        if (!unauthorized) {
            errorKind = "other client error";
        }


        String message = response.message();
        String correlationId = parseMetadata.correlationId;
        // Only the payload's hash is logged, which keeps its contents out of the log.
        Integer payloadHash = payload != null ? Integer.valueOf(payload.hashCode()) : null;

        Timber.e("Server returned %s for %s, username: '%s', url: '%s', message: '%s', response.code: '%s', payload.hashCode: '%s', correlationId: '%s'", errorKind, requestName, username, response.request().url(), message, code, payloadHash, correlationId);

        return (unauthorized) ? RequestResult.UNAUTHORIZED : RequestResult.NON_AUTH_HTTP_CLIENT_ERROR;
    }

    public static boolean hasCredentials(AuthenticationCredentials credentials) {
        Intrinsics.checkNotNullParameter(credentials, "inputCreds");

        String userKey = credentials.getUserKey();
        boolean hasKey = userKey != null && !StringsKt.isBlank(userKey);
        String userSecret = credentials.getUserSecret();
        // The non-short-circuit & still gives true only when both key and secret pass.
        return hasKey & (userSecret != null && !StringsKt.isBlank(userSecret));
    }

    public final RetrievalResult.RequestOutcome<RequestResult> handleException(String requestName, Throwable throwable) {

        Intrinsics.checkNotNullParameter(requestName, "requestName");

        // A null throwable is replaced so that the log line always carries an exception.
        if (throwable == null) {
            throwable = new IllegalStateException("Exception expected");
        }

        Timber.e(throwable, "Exception in %s", requestName);
        // IOExceptions are counted separately for SecondaryApiService and for other services.
        // Every other exception is recorded as a plain request failure.
        boolean isIoException = throwable instanceof IOException;
        if (isIoException) {
            if (this instanceof SecondaryApiService) {
                this.preferences.addPdlApiNoResponseTimestamp();
            } else {
                this.preferences.addClientApiNoResponseTimestamp();
            }

            return new RetrievalResult.RequestOutcome<>(RequestResult.IO_EXCEPTION);
        }


        this.preferences.addInternalErrorMillis();

        return new RetrievalResult.RequestOutcome<>(RequestResult.FAILED);

    }

    public final RequestResult handleBadResponse(String requestName, String username, ApiResponseMetadata apiResponseMetadata) {

        Intrinsics.checkNotNullParameter(requestName, "requestName");

        Intrinsics.checkNotNullParameter(username, "username");

        Timber.e("Response body from %s failed, username: '%s', message: '%s', correlation_id: '%s'", requestName, username, apiResponseMetadata.message, apiResponseMetadata.correlationId);

        // SecondaryApiService records server failures on its own counter.
        if (this instanceof SecondaryApiService) {
            this.preferences.addPdlApiErrorResponseTimestamp();
        } else {
            this.preferences.addClientApiErrorResponseTimestamp();
        }

        return RequestResult.BAD_RESPONSE_CONTENT;


    }

    public final RequestResult handleServerFailure(Object payload, String username, String requestName, Response response) {

        Intrinsics.checkNotNullParameter(username, "username");

        Intrinsics.checkNotNullParameter(requestName, "requestName");
        ApiResponseMetadata parseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.body()));

        String message = response.message();
        String correlationId = parseMetadata.correlationId;
        int responseCode = response.code();
        Integer payloadHash = payload != null ? Integer.valueOf(payload.hashCode()) : null;

        Timber.e("Server failure for %s, username: '%s', url: '%s', message: '%s', response.code: '%s', payload.hashCode: '%s', correlationId: '%s'", requestName, username, response.request().url(), message, responseCode, payloadHash, correlationId);

        if (this instanceof SecondaryApiService) {
            this.preferences.addPdlApiErrorResponseTimestamp();

        } else {
            this.preferences.addClientApiErrorResponseTimestamp();
        }

        return RequestResult.FAILED;

    }

    /**
     * A body without a "meta" map parses to status "bad-response", so malformed bodies also end in
     * handleBadResponse and return BAD_RESPONSE_CONTENT.
     */
    public final RequestResult handleResponse(Object payload, String requestName, String username, Response response) {

        Intrinsics.checkNotNullParameter(requestName, "requestName");

        Intrinsics.checkNotNullParameter(username, "username");
        ApiResponseMetadata parseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.body()));

        if (StringsKt.equals("success", parseMetadata.status, true)) {
            Integer payloadHash = payload != null ? Integer.valueOf(payload.hashCode()) : null;
            Timber.i("Successfully called %s, url: '%s', message: '%s', username: '%s', payload.hashCode: '%s', correlation_id: '%s'", requestName, response.request().url(), parseMetadata.message, username, payloadHash, parseMetadata.correlationId);
            return RequestResult.SUCCESSFUL;
        }
        return handleBadResponse(requestName, username, parseMetadata);
    }
}
