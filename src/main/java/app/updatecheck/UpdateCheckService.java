/*
 * Sends an update check to the backend and turns the reply into a RetrievalResult. invoke
 * serializes the request payload with Gson, posts it as JSON to the URL from
 * UpdateCheckUrlProvider and passes the request to executeCall. executeCall runs the request,
 * closes the response and routes it by status to parseResponse, handleClientError or
 * handleServerFailure. parseResponse gives RetrievalSuccess only when the metadata status is
 * success and a payload object exists. Any throwable raised on the way is caught in invoke and
 * handed to handleException from BaseApiService, so callers get a result instead of an exception.
 */
package app.updatecheck;

import api.ApiResponseMetadata;
import api.BaseApiService;
import api.RequestResult;
import api.ResponseUtilsKt;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import json.JsonUtils;

import app.di2.AndroidSdkVersionProvider;

import app.preferences.PreferenceRepository;

import com.google.gson.Gson;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import result.RetrievalResult;

import timber.log.Timber;

public final class UpdateCheckService extends BaseApiService implements Function1<UpdateCheckRequestPayload, RetrievalResult<? extends RequestResult, ? extends UpdateCheckResponsePayload>> {

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    /**
     * Used instead of httpClient when isAtLeastO is true.
     */
    public final RetryingRequestExecutor failsafeCallProvider;

    public final OkHttpClient httpClient;

    public final PreferenceRepository preferenceRepository;

    public final UpdateCheckUrlProvider urlProvider;

    @Inject
    public UpdateCheckService(PreferenceRepository preferenceRepository, OkHttpClient httpClient, UpdateCheckUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider) {
        super(preferenceRepository);
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(urlProvider, "urlProvider");
        Intrinsics.checkNotNullParameter(failsafeCallProvider, "failsafeCallProvider");
        Intrinsics.checkNotNullParameter(androidSdkVersionProvider, "androidSdkVersionProvider");
        this.preferenceRepository = preferenceRepository;
        this.httpClient = httpClient;
        this.urlProvider = urlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
    }

    @Override
    public RetrievalResult<RequestResult, UpdateCheckResponsePayload> invoke(UpdateCheckRequestPayload updateCheckRequestPayload) {
        Object outcome;
        RetrievalResult retrievalResult;
        Intrinsics.checkNotNullParameter(updateCheckRequestPayload, "requestPayload");
        try {
            // The same JSON string becomes the request body and is passed to executeCall, which
            // hands it on to the response handlers.
            String json = new Gson().toJson(updateCheckRequestPayload);
            Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(this)");
            Timber.d("UpdateCheckService: payload: '%s'", json);
            RequestBody body = RequestBody.create(json, BaseApiService.JSON_MEDIA_TYPE);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.urlProvider.getRequest());
            requestBuilder.post(body);
            // Serialization, the network call and parsing all run inside this try, so an
            // IOException, a parse error or a failed null check all become the failure value.
            outcome = executeCall(requestBuilder.build(), json);
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        // executeCall never returns null, so result is null exactly when a throwable was caught.
        // That throwable then goes to handleException under the tag UpdateCheck.
        Throwable failure = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
        if (failure == null) {
            retrievalResult = (RetrievalResult) outcome;
        } else {
            retrievalResult = null;
        }
        RetrievalResult result = retrievalResult;
        if (result != null) {
            return result;
        }
        return handleException("UpdateCheck", failure);
    }

    public final RetrievalResult<RequestResult, UpdateCheckResponsePayload> executeCall(Request request, String payload) throws IOException {
        Response response;
        this.androidSdkVersionProvider.getClass();
        // isAtLeastO picks the executor. When it is true, the request goes through
        // RetryingRequestExecutor. Otherwise httpClient is wrapped by withRetryOnConnectionFailure
        // and the OkHttp call runs synchronously.
        if (this.androidSdkVersionProvider.isAtLeastO()) {
            response = this.failsafeCallProvider.execute(request).execute();
            // Throws when the executor returns null instead of a Response.
            Intrinsics.checkNotNullExpressionValue(response, "{\n            failsafeCa\u2026uest).execute()\n        }");
        } else {
            response = ResponseUtilsKt.withRetryOnConnectionFailure(this.httpClient).newCall(request).execute();
        }
        // The response is closed once it has been handled.
        Throwable thrown = null;
        try {
            // isSuccessful covers 2xx codes, so those never reach the client-error range test
            // below.
            if (response.isSuccessful()) {
                return parseResponse(payload, response);
            }
            IntRange clientErrorRange = StatusCodeRanges.clientErrorCodes;
            int code = response.code();
            // When the response is not successful, codes within the inclusive CLIENT_ERROR bounds go to
            // handleClientError. Every other code goes to handleServerFailure.
            if (clientErrorRange.getFirst() <= code && code <= clientErrorRange.getLast()) {
                return new RetrievalResult.RequestOutcome(BaseApiService.handleClientError(payload, this.preferenceRepository.getUser(), "UpdateCheck", response));
            }
            return new RetrievalResult.RequestOutcome(handleServerFailure(payload, this.preferenceRepository.getUser(), "UpdateCheck", response));
        } catch (Throwable e) {
            thrown = e;
            throw e;
        } finally {
            // If handling threw, closeFinally still closes the response and attaches any close
            // failure to the original exception as suppressed; otherwise a close failure itself
            // propagates.
            CloseableKt.closeFinally(response, thrown);
        }
    }

    public final RetrievalResult parseResponse(String payload, Response response) {
        // The whole body is parsed into a map once, and both the metadata and the payload object
        // are read from it.
        Map body = ResponseUtilsKt.parseBodyToMap(response.body());
        ApiResponseMetadata metadata = ResponseUtilsKt.parseMetadata(body);
        // The comparison ignores case, so a status of "SUCCESS" or "Success" also counts as
        // success.
        boolean success = StringsKt.equals("success", metadata.status, true);
        PreferenceRepository preferenceRepository = this.preferenceRepository;
        if (success) {
            // Logs the hash of the request JSON rather than the JSON itself, alongside the
            // username and correlation id.
            Timber.i("Successfully called %s, url: '%s', message: '%s', username: '%s', payload.hashCode: '%s', correlation_id: '%s'", "UpdateCheck", response.request().url(), metadata.message, preferenceRepository.getUser(), payload.hashCode(), metadata.correlationId);
            Map payloadMap = JsonUtils.getMap("payload", body);
            RetrievalResult result;
            // A success status without a payload object is treated like a failed status: both end
            // in handleBadResponse with the parsed metadata.
            if (payloadMap != null) {
                // Each field is read by its snake_case key, and the constructor arguments follow
                // the field order, recommendation first.
                UpdateCheckResponsePayload updateCheckResponsePayload = new UpdateCheckResponsePayload(JsonUtils.getString(payloadMap, "recommendation"), JsonUtils.getString(payloadMap, "app_name"), JsonUtils.getString(payloadMap, "app_version"), JsonUtils.getString(payloadMap, "app_download_link"), JsonUtils.getString(payloadMap, "download_page_link"), JsonUtils.getString(payloadMap, "release_notes_page_link"));
                Timber.d("Update check response payload: %s", updateCheckResponsePayload);
                result = new RetrievalResult.RetrievalSuccess(updateCheckResponsePayload);
            } else {
                result = new RetrievalResult.RequestOutcome(handleBadResponse("UpdateCheck", preferenceRepository.getUser(), metadata));
            }
            return result;
        }
        return new RetrievalResult.RequestOutcome(handleBadResponse("UpdateCheck", preferenceRepository.getUser(), metadata));
    }
}
