package app.activitylog;

import api.BaseApiService;
import api.RequestResult;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;
import api.UsernameRequestProvider.UsernameUrlPlaceholders;

import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;

import com.google.gson.Gson;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import java.io.IOException;

import javax.inject.Inject;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import result.RetrievalResult;

/**
 * Posts activity-log entries as a JSON array for the user the credentials name, signed with that
 * user's key and secret, and maps the HTTP outcome to a RetrievalResult tagged "ActivityLogUpload".
 */
public final class ActivityLogUploadService extends BaseApiService {
    public final PreferenceRepository preferenceRepository;
    public final OkHttpClient httpClient;
    public final ActivityLogUrlProvider urlProvider;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    @Inject
    public ActivityLogUploadService(PreferenceRepository preferenceRepository, OkHttpClient httpClient,
            ActivityLogUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider,
            AndroidSdkVersionProvider androidSdkVersionProvider) {
        super(preferenceRepository);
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

    /**
     * Without a key and secret nothing is sent and the outcome is INVALID_INPUT. Any Throwable
     * from building or sending the request is answered by handleException.
     */
    public final RetrievalResult<RequestResult, RequestResult> upload(AuthenticationCredentials credentials, ActivityLogEntry[] entries) {
        Intrinsics.checkNotNullParameter(credentials, "credentials");
        Intrinsics.checkNotNullParameter(entries, "entries");
        if (!BaseApiService.hasCredentials(credentials)) {
            return new RetrievalResult.RequestOutcome<>(RequestResult.INVALID_INPUT);
        }
        try {
            String json = new Gson().toJson(entries);
            Logger.debug("ActivityLogUploadService: payload: '%s'", json);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(UsernameUrlPlaceholders.replaceUsernamePlaceholder(this.urlProvider.getRequest(), credentials.getUsername()));
            BaseApiService.addAuthHeader(requestBuilder, credentials);
            requestBuilder.post(RequestBody.create(json, BaseApiService.JSON_MEDIA_TYPE));
            return executeRequest(requestBuilder.build(), json, credentials.getUsername());
        } catch (Throwable e) {
            return handleException("ActivityLogUpload", e);
        }
    }

    public final RetrievalResult<RequestResult, RequestResult> executeRequest(Request request, String payload, String username) throws IOException {
        Response response;
        // The retrying executor is used only from Android O on; otherwise the call goes straight
        // to the client.
        if (this.androidSdkVersionProvider.isAtLeastO()) {
            response = this.failsafeCallProvider.execute(request).execute();
        } else {
            response = this.httpClient.newCall(request).execute();
        }
        Throwable thrown = null;
        try {
            if (response.isSuccessful()) {
                RequestResult requestResult = handleResponse(payload, "ActivityLogUpload", username, response);
                return requestResult == RequestResult.SUCCESSFUL
                        ? new RetrievalResult.RetrievalSuccess<>(requestResult)
                        : new RetrievalResult.RequestOutcome<>(requestResult);
            }
            IntRange clientErrorRange = StatusCodeRanges.clientErrorCodes;
            int code = response.code();
            // Codes inside the client-error range, both bounds inclusive, go to handleClientError.
            // Every other non-successful code goes to handleServerFailure.
            return clientErrorRange.getFirst() <= code && code <= clientErrorRange.getLast()
                    ? new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(payload, username, "ActivityLogUpload", response))
                    : new RetrievalResult.RequestOutcome<>(handleServerFailure(payload, username, "ActivityLogUpload", response));
        } catch (Throwable e) {
            thrown = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(response, thrown);
        }
    }
}
