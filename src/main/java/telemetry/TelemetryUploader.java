package telemetry;

import api.BaseApiService;
import api.RequestResult;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;
import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;
import core.ResultUtils;
import functions.Function1;
import http.HttpClient;
import http.HttpRequest;
import http.HttpRequestBody;
import http.HttpResponse;
import httpcontent.RequestContent;
import logging.Logger;
import ranges.ResponseCodeRange;
import retrieval.RetrievalResult;
import support.ResultFactory;

import java.io.IOException;

/**
 * Posts a telemetry JSON payload and maps the HTTP outcome to a RetrievalResult tagged
 * "TelemetryUpload". A success also records the last report time.
 */
public final class TelemetryUploader extends BaseApiService
        implements Function1<AuthenticationErrorRequestor, RetrievalResult<? extends RequestResult, ? extends RequestResult>> {

    public final PreferenceRepository preferenceRepository;

    public final HttpClient httpClient;

    public final TelemetryUrlProvider urlProvider;

    public final RetryingRequestExecutor failsafeCallProvider;

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    public TelemetryUploader(
            PreferenceRepository preferenceRepository, HttpClient httpClient,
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
    public RetrievalResult<RequestResult, RequestResult> invoke(AuthenticationErrorRequestor authenticationErrorRequestor) {
        Object result;

        // Any Throwable, including one from building the request, becomes a failure result. Such
        // failures are always answered by handleException.
        try {
            String json = authenticationErrorRequestor.getPayload();
            Logger.Companion.debug("TelemetryUploadService: payload: '%s'", json);
            RequestContent body = HttpRequestBody.Companion.create(json, BaseApiService.JSON_MEDIA_TYPE);
            HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
            requestBuilder.url(this.urlProvider.getRequest());
            requestBuilder.post(body);
            HttpRequest request = new HttpRequest(requestBuilder);
            result = executeRequest(request, json);
        } catch (Throwable e) {
            result = ResultFactory.createFailure(e);
        }

        Object value;
        if (result instanceof ResultUtils.Failure) {
            value = null;
        } else {
            value = result;
        }

        Object outcome = value;
        if (outcome == null) {
            outcome = handleException("TelemetryUpload", ResultUtils.exceptionOrNull(result));
        }

        // The unchecked cast assumes handleException returns a RetrievalResult. Any other type
        // fails later with ClassCastException.
        return (RetrievalResult<RequestResult, RequestResult>) outcome;
    }

    public RetrievalResult<RequestResult, RequestResult> executeRequest(HttpRequest request, String logData)
            throws IOException {

        HttpResponse response;
        // The retrying executor is used only when AndroidSdkVersionProvider.isSupported() is true;
        // otherwise the call goes straight to the HttpClient.
        if (AndroidSdkVersionProvider.isSupported()) {
            response = this.failsafeCallProvider.invoke(request).execute();
        } else {
            response = this.httpClient.newCall(request).execute();
        }

        RetrievalResult<RequestResult, RequestResult> result;
        try {
            if (response.isSuccessful) {
                RequestResult requestResult = checkResponse(logData, "TelemetryUpload", "n/a", response);
                // The last report time is stored only on SUCCESSFUL. The builder reads it for
                // "time_since_last_report_secs", so other outcomes leave that gap growing.
                if (requestResult == RequestResult.SUCCESSFUL) {
                    PreferenceRepository preferences = this.preferenceRepository;
                    preferences.setLastReportTimestamp(ResultFactory.currentTimestamp(preferences));
                    result = new RetrievalResult.Success<>(requestResult);
                } else {
                    result = new RetrievalResult.Error<>(requestResult);
                }
            } else {
                ResponseCodeRange clientErrorRange = StatusCodeRanges.CLIENT_ERROR_RANGE;
                int code = response.code;
                // Codes inside CLIENT_ERROR_RANGE, both bounds inclusive, go to handleClientError.
                // Every other non-successful code goes to handleServerFailure.
                result = clientErrorRange.first <= code && code <= clientErrorRange.last
                        ? new RetrievalResult.Error<>(BaseApiService.handleClientError(logData, "n/a", "TelemetryUpload", response))
                        : new RetrievalResult.Error<>(this.handleServerFailure(logData, "n/a", "TelemetryUpload", response));
            }
        } catch (Throwable e) {
            // The response is closed with the caught Throwable, then that Throwable propagates.
            // The close at the end runs only on the normal path, so the response is closed exactly
            // once.
            try {
                throw e;
            } finally {
                ResultFactory.closeFinally(response, e);
            }
        }
        ResultFactory.closeFinally(response, null);
        return result;
    }
}
