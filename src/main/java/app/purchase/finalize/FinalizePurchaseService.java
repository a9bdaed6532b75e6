package app.purchase.finalize;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import api.BaseApiService;
import api.RequestResult;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;
import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;
import analytics.AnalyticsLogger;
import g9.r_2;
import g9.u_2;
import g9.w_2;
import g9.x_2;
import g9.z_2;
import result.RetrievalResult;
import s8.p_2;

import java.io.IOException;

/**
 * Sends the finalize request for one purchase. Returns RetrievalSuccess holding the credentials
 * only on a SUCCESSFUL result, otherwise a RequestOutcome.
 */
public final class FinalizePurchaseService extends BaseApiService implements p_2<AuthenticationCredentials, FinalizePurchaseData, RetrievalResult<? extends RequestResult, ? extends AuthenticationCredentials>> {
    public final AndroidSdkVersionProvider androidSdkVersionProvider;
    public final AnalyticsLogger analyticsProxy;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final u_2 httpClient;
    public final FinalizePurchaseUrlProvider urlProvider;

    public FinalizePurchaseService(PreferenceRepository preferenceRepository, u_2 httpClient, FinalizePurchaseUrlProvider finalizePurchaseUrlProvider, RetryingRequestExecutor retryingRequestExecutor, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsLogger) {
        super(preferenceRepository);
        this.httpClient = httpClient;
        this.urlProvider = finalizePurchaseUrlProvider;
        this.failsafeCallProvider = retryingRequestExecutor;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.analyticsProxy = analyticsLogger;
    }

    @Override
    public final RetrievalResult<RequestResult, AuthenticationCredentials> j(AuthenticationCredentials credentials, FinalizePurchaseData finalizePurchaseData) {
        try {
            // The API call needs a username plus a non-blank user key and secret
            boolean hasApiCredentials = false;
            if (!z8.j_2.T0(credentials.getUsername())) {
                String userKey = credentials.getUserKey();
                if (userKey != null && !z8.j_2.T0(userKey)) {
                    String userSecret = credentials.getUserSecret();
                    hasApiCredentials = userSecret != null && !z8.j_2.T0(userSecret);
                }
            }
            // Without all three credentials nothing is serialised or sent, and the caller gets
            // UNAUTHORIZED.
            if (hasApiCredentials) {
                String payload = new q7.h_2().f(finalizePurchaseData);
                da.a_2.a.m("FinalizePurchaseService payload prepared");
                // The payload goes both into the request body and to the response handlers.
                return executeRequest(credentials, payload, buildRequest(credentials, payload));
            }
            da.a_2.a.n("FinalizePurchaseService: no credentials for API call found.");
            return new RetrievalResult.RequestOutcome<>(RequestResult.UNAUTHORIZED);
        } catch (Throwable e) {
            return handleException("GoogleIapFinalize", e);
        }
    }

    /**
     * Adds the auth header from the given credentials and sends the payload as a JSON body; the
     * environment decides the URL.
     */
    public final w_2 buildRequest(AuthenticationCredentials authenticationCredentials, String payload) {
        w_2.a_2 httpRequestBuilder = new w_2.a_2();
        r_2 url = this.urlProvider.getRequest();
        da.a_2.a.c("Using url=%s", url.i);
        httpRequestBuilder.g(url);
        addAuthHeader(httpRequestBuilder, authenticationCredentials);
        httpRequestBuilder.e(x_2.a_2.a(payload, BaseApiService.JSON_MEDIA_TYPE));
        return new w_2(httpRequestBuilder);
    }

    public final RetrievalResult executeRequest(AuthenticationCredentials authenticationCredentials, String payload, w_2 httpRequest) throws IOException {
        z_2 response;
        // The retrying executor is used only when isFailsafeSupported is true; otherwise a single
        // call goes through httpClient.
        if (AndroidSdkVersionProvider.isFailsafeSupported()) {
            response = this.failsafeCallProvider.execute(httpRequest).a();
        } else {
            response = this.httpClient.a(httpRequest).c();
        }
        RetrievalResult retrievalResult;
        // try-with-resources closes the response on every path, including when a handler throws.
        try (response) {
            // The status code is logged for every response, before the success and failure
            // branches.
            this.analyticsProxy.logEventWithParams("ce_iap_finalize_api", new h8.c_2[]{new h8.c_2<>("response_code", String.valueOf(response.r))});
            if (response.D) {
                // Only this branch reads the body through handleResponse; any result other than
                // SUCCESSFUL becomes a RequestOutcome.
                RequestResult requestResult = handleResponse(payload, "GoogleIapFinalize", authenticationCredentials.getUsername(), response);
                if (requestResult == RequestResult.SUCCESSFUL) {
                    retrievalResult = new RetrievalResult.RetrievalSuccess<>(authenticationCredentials);
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(requestResult);
                }
            } else {
                // Status codes inside the client error range get their own handling
                w8.a_2 clientErrorCodes = StatusCodeRanges.CLIENT_ERROR_CODES;
                int code = response.r;
                // Both bounds are inclusive; every code outside the range, not only server errors,
                // goes to handleServerFailure.
                if (clientErrorCodes.o <= code && code <= clientErrorCodes.p) {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleClientError(payload, authenticationCredentials.getUsername(), "GoogleIapFinalize", response));
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleServerFailure(payload, authenticationCredentials.getUsername(), "GoogleIapFinalize", response));
                }
            }
        }
        return retrievalResult;
    }
}
