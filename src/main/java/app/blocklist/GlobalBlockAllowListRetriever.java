package app.blocklist;

import g9.u_2;
import g9.w_2;
import g9.z_2;

import java.io.IOException;

import analytics.AnalyticsLogger;

import api.ApiError;
import api.BaseApiService;
import api.ResponseUtilsKt;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;

import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;
import app.result.RetrievalResult;

import t8.j_2;

/**
 * Fetches the global, not per-user, block/allow list and turns the HTTP response into a
 * RetrievalResult.
 */
public final class GlobalBlockAllowListRetriever extends RuleUpdateHandler {

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    public final AnalyticsLogger analyticsProxy2;

    public final u_2 httpClient;

    public final RetryingRequestExecutor failsafeCallProvider;

    public GlobalBlockAllowListRetriever(PreferenceRepository preferenceRepository, u_2 httpClient, GlobalUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsProxy) {
        super(preferenceRepository, analyticsProxy);
        j_2.e("preferenceRepository", preferenceRepository);
        j_2.e("httpClient", httpClient);
        j_2.e("urlProvider", urlProvider);
        j_2.e("failsafeCallProvider", failsafeCallProvider);
        j_2.e("androidSdkVersionProvider", androidSdkVersionProvider);
        j_2.e("analyticsProxy", analyticsProxy);
        this.httpClient = httpClient;
        this.urlProvider = urlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.analyticsProxy2 = analyticsProxy;
    }

    /**
     * Declared after the constructor but assigned inside it, like the other final fields.
     */
    public final GlobalUrlProvider urlProvider;

    public final RetrievalResult<ApiError, BlockAllowListDelta> fetchBlockAllowList(final w_2 request) throws IOException {
        z_2 _response = null;

        // needsFailsafeCall is static, so the injected androidSdkVersionProvider is not consulted.
        // Exceptions thrown while executing the request happen before the try, so p5.b_2.s is not
        // called for them.
        if (AndroidSdkVersionProvider.needsFailsafeCall()) {
            _response = failsafeCallProvider.execute(request).a();
            j_2.d("{\n            failsafeCa\u2026uest).execute()\n        }", _response);
        } else {
            _response = ResponseUtilsKt.withRetryOnConnectionFailure(httpClient).a(request).c();
        }

        RetrievalResult ret;

        try {
            z_2 response = _response;
            // The code is logged before the success check, so every status, including errors,
            // reaches analytics.
            int code = response.r;
            h8.c_2[] arr = new h8.c_2[1];
            String str = String.valueOf(code);
            arr[0] = new h8.c_2<>("response_code", str);
            analyticsProxy2.logEvent("ce_global_block_allow_api", arr);

            if (response.D) {
                // Passes "Client-Key" where the user retriever passes the username.
                ret = handleRuleUpdate(response, "Client-Key", "GlobalBlockAllowListRetriever", "ce_global_block_allow_bad_response");
            } else {
                w8.a_2 range = StatusCodeRanges.CLIENT_ERROR_RANGE;
                int first = range.o;
                int last = range.p;
                // Both bounds are inclusive. Any other unsuccessful code goes to
                // handleServerFailure.
                boolean isClientError = first <= code && code <= last;

                if (isClientError) {
                    ret = new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(null, "Client-Key", "GlobalBlockAllowListRetriever", response));
                } else {
                    ret = new RetrievalResult.RequestOutcome<>(handleServerFailure(null, "Client-Key", "GlobalBlockAllowListRetriever", response));
                }
            }
        } catch(Throwable t) {
            // The throwable is rethrown after p5.b_2.s receives it, so the caller still sees the
            // original failure.
            try {
                throw t;
            } finally {
                p5.b_2.s(_response, t);
            }
        }

        p5.b_2.s(_response, null);
        return ret;
    }

}
