/*
 * Sends the finalize request to the backend. finalizePurchase checks the credentials and
 * serializes FinalizePurchaseData with Gson. buildRequest then makes an authenticated JSON POST to
 * the URL from FinalizePurchaseUrlProvider, and executeRequest runs it and maps the response to a
 * RetrievalResult. On success the result carries the same credentials; in every other case it
 * carries a RequestResult from the BaseApiService handlers.
 */
package app.purchase.finalize;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import api.BaseApiService;
import api.RequestResult;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;
import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;
import analytics.AnalyticsLogger;
import com.google.gson.Gson;
import kotlin.Pair;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import result.RetrievalResult;
import timber.log.Timber;

import java.io.IOException;

import javax.inject.Inject;

public final class FinalizePurchaseService extends BaseApiService {
    public final AndroidSdkVersionProvider androidSdkVersionProvider;
    public final AnalyticsLogger analyticsProxy;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final OkHttpClient httpClient;
    public final FinalizePurchaseUrlProvider urlProvider;

    @Inject
    public FinalizePurchaseService(PreferenceRepository preferenceRepository, OkHttpClient httpClient, FinalizePurchaseUrlProvider finalizePurchaseUrlProvider, RetryingRequestExecutor retryingRequestExecutor, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsLogger) {
        super(preferenceRepository);
        this.httpClient = httpClient;
        this.urlProvider = finalizePurchaseUrlProvider;
        this.failsafeCallProvider = retryingRequestExecutor;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.analyticsProxy = analyticsLogger;
    }

    /**
     * Incomplete credentials return UNAUTHORIZED without any network call; for example, a username
     * with a blank user secret never reaches buildRequest. Any Throwable from serialization, the
     * URL lookup or the HTTP call, including IOException from executeRequest, is caught and turned
     * into a result by handleException under the "GoogleIapFinalize" tag.
     */
    public final RetrievalResult<RequestResult, AuthenticationCredentials> finalizePurchase(AuthenticationCredentials credentials, FinalizePurchaseData finalizePurchaseData) {
        try {
            // The API call needs a username plus a non-blank user key and secret
            boolean hasApiCredentials = false;
            if (!StringsKt.isBlank(credentials.getUsername())) {
                String userKey = credentials.getUserKey();
                if (userKey != null && !StringsKt.isBlank(userKey)) {
                    String userSecret = credentials.getUserSecret();
                    hasApiCredentials = userSecret != null && !StringsKt.isBlank(userSecret);
                }
            }
            if (hasApiCredentials) {
                // The payload string goes to both buildRequest and executeRequest, because the
                // response handlers also take the payload.
                String payload = new Gson().toJson(finalizePurchaseData);
                Timber.v("FinalizePurchaseService payload prepared");
                return executeRequest(credentials, payload, buildRequest(credentials, payload));
            }
            Timber.w("FinalizePurchaseService: no credentials for API call found.");
            return new RetrievalResult.RequestOutcome<>(RequestResult.UNAUTHORIZED);
        } catch (Throwable e) {
            return handleException("GoogleIapFinalize", e);
        }
    }

    public final Request buildRequest(AuthenticationCredentials authenticationCredentials, String payload) {
        Request.Builder httpRequestBuilder = new Request.Builder();
        HttpUrl url = this.urlProvider.getRequest();
        Timber.d("Using url=%s", url.toString());
        httpRequestBuilder.url(url);
        // The auth header comes from the same credentials that were just checked, and it must be
        // added before build() is called.
        addAuthHeader(httpRequestBuilder, authenticationCredentials);
        // The body uses BaseApiService.JSON_MEDIA_TYPE to match the Gson JSON payload.
        httpRequestBuilder.post(RequestBody.create(payload, BaseApiService.JSON_MEDIA_TYPE));
        return httpRequestBuilder.build();
    }

    /**
     * An IOException from either call path is not handled here; it propagates to the catch in
     * finalizePurchase.
     */
    public final RetrievalResult executeRequest(AuthenticationCredentials authenticationCredentials, String payload, Request httpRequest) throws IOException {
        Response response;
        // The retrying executor is used only on SDK versions that support it; otherwise a single
        // call goes through httpClient.
        if (this.androidSdkVersionProvider.isAtLeastO()) {
            response = this.failsafeCallProvider.execute(httpRequest).execute();
        } else {
            response = this.httpClient.newCall(httpRequest).execute();
        }
        RetrievalResult retrievalResult;
        // try-with-resources closes the response on every branch, including when a handler throws.
        try (response) {
            // The event is logged before any branching, so every response code, successful or not,
            // produces one analytics event.
            this.analyticsProxy.logEventWithParams("ce_iap_finalize_api", new Pair[]{new Pair<>("response_code", String.valueOf(response.code()))});
            if (response.isSuccessful()) {
                RequestResult requestResult = handleResponse(payload, "GoogleIapFinalize", authenticationCredentials.getUsername(), response);
                // A successful HTTP response can still produce a RequestResult other than
                // SUCCESSFUL from handleResponse; that outcome is then returned in place of a
                // success.
                if (requestResult == RequestResult.SUCCESSFUL) {
                    retrievalResult = new RetrievalResult.RetrievalSuccess<>(authenticationCredentials);
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(requestResult);
                }
            } else {
                // Status codes inside the client error range get their own handling
                IntRange clientErrorCodes = StatusCodeRanges.clientErrorCodes;
                int code = response.code();
                // Both range bounds are inclusive, and any unsuccessful code outside the range
                // goes to handleServerFailure. Both handlers take the username before the tag,
                // while handleResponse takes the tag first.
                if (clientErrorCodes.getFirst() <= code && code <= clientErrorCodes.getLast()) {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleClientError(payload, authenticationCredentials.getUsername(), "GoogleIapFinalize", response));
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleServerFailure(payload, authenticationCredentials.getUsername(), "GoogleIapFinalize", response));
                }
            }
        }
        return retrievalResult;
    }
}
