/*
 * Uploads a telemetry batch as a JSON POST and turns the HTTP outcome into a RetrievalResult.
 * invoke serializes the batch, builds the request against the URL from TelemetryUrlProvider, and
 * hands it to executeRequest; any Throwable on that path becomes a Kotlin Result failure that goes
 * to BaseApiService.handleException. executeRequest sorts the response into success, client error
 * or server failure. Only a SUCCESSFUL result records the current time as the last telemetry
 * report, which TelemetryEntryBuilder later reads to compute timeSinceLastReportSecs.
 */
package telemetry;

import api.BaseApiService;
import api.RequestResult;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;
import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;
import clock.ResultFactory;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import result.RetrievalResult;

import java.io.IOException;

import javax.inject.Inject;

public final class TelemetryUploader extends BaseApiService
        implements Function1<TelemetryBatch, RetrievalResult<? extends RequestResult, ? extends RequestResult>> {

    public final PreferenceRepository preferenceRepository;

    public final OkHttpClient httpClient;

    public final TelemetryUrlProvider urlProvider;

    public final RetryingRequestExecutor failsafeCallProvider;

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    @Inject
    public TelemetryUploader(
            PreferenceRepository preferenceRepository, OkHttpClient httpClient,
            TelemetryUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider,
            AndroidSdkVersionProvider androidSdkVersionProvider) {
        super(preferenceRepository);
        this.preferenceRepository = preferenceRepository;
        this.httpClient = httpClient;
        this.urlProvider = urlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
    }

    @Override
    public RetrievalResult<RequestResult, RequestResult> invoke(TelemetryBatch telemetryBatch) {
        Object result;

        try {
            String json = telemetryBatch.asJson();
            Logger.Companion.debug("TelemetryUploadService: payload: '%s'", json);
            RequestBody body = RequestBody.create(json, BaseApiService.JSON_MEDIA_TYPE);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.urlProvider.getRequest());
            requestBuilder.post(body);
            Request request = requestBuilder.build();
            result = executeRequest(request, json);
        } catch (Throwable e) {
            // Wrapping the throwable as a Result.Failure lets the single check below choose
            // between the returned value and error handling.
            result = ResultKt.createFailure(e);
        }

        Object value;
        // A Failure means no RetrievalResult was produced, so its exception goes to
        // handleException under the TelemetryUpload tag, and whatever that returns becomes the
        // result.
        if (result instanceof Result.Failure) {
            value = null;
        } else {
            value = result;
        }

        Object outcome = value;
        if (outcome == null) {
            outcome = handleException("TelemetryUpload", ((Result.Failure) result).exception);
        }

        return (RetrievalResult<RequestResult, RequestResult>) outcome;
    }

    public RetrievalResult<RequestResult, RequestResult> executeRequest(Request request, String logData)
            throws IOException {

        Response response;
        // The retrying executor is used only when AndroidSdkVersionProvider.isAtLeastO() is true;
        // otherwise the call goes straight to the HttpClient.
        if (this.androidSdkVersionProvider.isAtLeastO()) {
            response = this.failsafeCallProvider.execute(request).execute();
        } else {
            response = this.httpClient.newCall(request).execute();
        }

        RetrievalResult<RequestResult, RequestResult> result;
        try {
            // isSuccessful covers 2xx codes; even then handleResponse may report something other
            // than SUCCESSFUL, which is returned as a plain RequestOutcome.
            if (response.isSuccessful()) {
                RequestResult requestResult = handleResponse(logData, "TelemetryUpload", "n/a", response);
                if (requestResult == RequestResult.SUCCESSFUL) {
                    PreferenceRepository preferences = this.preferenceRepository;
                    // Stores the time only after a SUCCESSFUL upload, so failed outcomes leave the
                    // last-report time unchanged and the next entry measures from the last
                    // success.
                    preferences.setLastTelemetryReportedTimestampMillis(ResultFactory.currentTimestamp(preferences));
                    result = new RetrievalResult.RetrievalSuccess<>(requestResult);
                } else {
                    result = new RetrievalResult.RequestOutcome<>(requestResult);
                }
            } else {
                // A failing code inside StatusCodeRanges.clientErrorCodes, both ends included,
                // goes to the client-error handler; any other failing code, such as a 5xx, goes to
                // handleServerFailure. Both give a RequestOutcome, never a RetrievalSuccess.
                IntRange clientErrorRange = StatusCodeRanges.clientErrorCodes;
                int code = response.code();
                result = clientErrorRange.getFirst() <= code && code <= clientErrorRange.getLast()
                        ? new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(logData, "n/a", "TelemetryUpload", response))
                        : new RetrievalResult.RequestOutcome<>(this.handleServerFailure(logData, "n/a", "TelemetryUpload", response));
            }
        } catch (Throwable e) {
            // On any throwable, the response is closed with that throwable as the cause, and the
            // same throwable then propagates out of executeRequest.
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(response, e);
            }
        }
        // On the normal path the response is closed only after the result has been built from it.
        CloseableKt.closeFinally(response, null);
        return result;
    }
}
