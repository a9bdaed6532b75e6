package app.blocklist;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import g9.r_2;
import g9.u_2;
import g9.w_2;
import g9.z_2;

import java.io.IOException;
import java.util.Iterator;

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
 * Per-user counterpart of GlobalBlockAllowListRetriever. The URL carries the username and current
 * version, and the request carries an auth header.
 */
public final class UserBlockAllowListRetriever extends RuleUpdateHandler {

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    public final AnalyticsLogger analyticsProxy3;

    public final RetryingRequestExecutor failsafeCallProvider;

    public final u_2 httpClient;

    public UserBlockAllowListRetriever(PreferenceRepository preferenceRepository, u_2 httpClient, UserUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsProxy) {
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
        this.analyticsProxy3 = analyticsProxy;
    }

    public final UserUrlProvider urlProvider;

    // Fills the "{username}" path segment of the URL template and appends the current list version.
    public final w_2 buildRequest(final AuthenticationCredentials credentials, final int currentVersion) {
        w_2.a_2 requestBuilder = new w_2.a_2();
        r_2 urlTemplate = urlProvider.getRequest();
        String username = credentials.getUsername();
        j_2.e("username", username);
        r_2.a_2 modifiedUrl = urlTemplate.f();
        // Each element equal to "{username}" is replaced at its own index, so more than one
        // occurrence in the template is filled.
        Iterator<String> iterator1 = urlTemplate.f.iterator();
        int index = 0;
        while(true) {
            int index2 = index + 1;
            String str = null;
            if (iterator1.hasNext()) {
                str = iterator1.next();
            } else {
                break;
            }

            // index starts at 0 and only increments, so this branch could only be reached after
            // int overflow.
            if (index < 0) {
                p5.b_2.n0();
                throw null;
            }

            boolean correct = j_2.a(str, "{username}");

            if (correct) {
                modifiedUrl.g(username, index);
            }

            index = index2;
        }

        // The version goes in as decimal text; for example, 12 becomes "12".
        modifiedUrl.h(String.valueOf(currentVersion));
        r_2 finalUrl = modifiedUrl.b();
        requestBuilder.g(finalUrl);
        // The path segment and the auth header both come from the same credentials object, so they
        // always name the same user.
        BaseApiService.addAuthHeader(requestBuilder, credentials);
        requestBuilder.b();
        return new w_2(requestBuilder);
    }

    /**
     * Same flow as the global retriever, but results and errors are tagged with the credentials'
     * username instead of a fixed key.
     */
    public final RetrievalResult<ApiError, BlockAllowListDelta> fetchBlockAllowList(final w_2 request, final AuthenticationCredentials credentials) throws IOException {
        z_2 _response = null;

        // needsFailsafeCall is static, so the injected provider field is unused here. Exceptions
        // from executing the request escape before the try, so p5.b_2.s is not called for them.
        if (AndroidSdkVersionProvider.needsFailsafeCall()) {
            _response = failsafeCallProvider.execute(request).a();
            j_2.d("{\n            failsafeCa\u2026uest).execute()\n        }", _response);
        } else {
            _response = ResponseUtilsKt.withRetryOnConnectionFailure(httpClient).a(request).c();
        }

        RetrievalResult ret;

        try {
            z_2 response = _response;
            int code = response.r;
            h8.c_2[] arr = new h8.c_2[1];
            String str = String.valueOf(code);
            arr[0] = new h8.c_2<>("response_code", str);
            analyticsProxy3.logEvent("ce_user_block_allow_api", arr);

            if (response.D) {
                ret = handleRuleUpdate(response, credentials.getUsername(), "UserBlockAllowListRetriever", "ce_user_block_allow_bad_response");
            } else {
                w8.a_2 range = StatusCodeRanges.CLIENT_ERROR_RANGE;
                int first = range.o;
                int last = range.p;
                // Both bounds are inclusive. Every other unsuccessful code is treated as a server
                // failure.
                boolean isClientError = first <= code && code <= last;

                if (isClientError) {
                    ret = new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(null, credentials.getUsername(), "UserBlockAllowListRetriever", response));
                } else {
                    ret = new RetrievalResult.RequestOutcome<>(handleServerFailure(null, credentials.getUsername(), "UserBlockAllowListRetriever", response));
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
