/*
 * Fetches the global block and allow list with one HTTP request and turns the response into a
 * RetrievalResult. On Android O and later the call goes through failsafeCallProvider; on older
 * versions it goes through the client that ResponseUtilsKt.withRetryOnConnectionFailure returns
 * for httpClient. The status code is then logged. Success responses go to the inherited
 * handleRuleUpdate, client errors to BaseApiService.handleClientError, and every other response to
 * the inherited handleServerFailure. The response is closed before the method returns or throws.
 */
package app.blocklist;

import java.io.IOException;

import javax.inject.Inject;

import analytics.AnalyticsLogger;

import api.BaseApiService;
import api.RequestResult;
import api.ResponseUtilsKt;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;

import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import result.RetrievalResult;

public final class GlobalBlockAllowListRetriever extends RuleUpdateHandler {

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    /**
     * The superclass receives this same logger; this field is used for the per-request
     * response-code event.
     */
    public final AnalyticsLogger analyticsProxy2;

    public final OkHttpClient httpClient;

    public final RetryingRequestExecutor failsafeCallProvider;

    @Inject
    public GlobalBlockAllowListRetriever(PreferenceRepository preferenceRepository, OkHttpClient httpClient, GlobalUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsProxy) {
        super(preferenceRepository, analyticsProxy);
        // super must run first, so null arguments reach the superclass constructor before these
        // checks throw.
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(urlProvider, "urlProvider");
        Intrinsics.checkNotNullParameter(failsafeCallProvider, "failsafeCallProvider");
        Intrinsics.checkNotNullParameter(androidSdkVersionProvider, "androidSdkVersionProvider");
        Intrinsics.checkNotNullParameter(analyticsProxy, "analyticsProxy");
        this.httpClient = httpClient;
        this.urlProvider = urlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.analyticsProxy2 = analyticsProxy;
    }

    public final GlobalUrlProvider urlProvider;

    public final RetrievalResult<RequestResult, BlockAllowListDelta> fetchBlockAllowList(final Request request) throws IOException {
        Response response = null;

        // Exceptions thrown while executing the request happen before the try, so closeFinally is
        // not called for them.
        if (androidSdkVersionProvider.isAtLeastO()) {
            response = failsafeCallProvider.execute(request).execute();
            // Fails at once if the executor yields a null Response, instead of failing later at
            // response.code().
            Intrinsics.checkNotNullExpressionValue(response, "{\n            failsafeCa\u2026uest).execute()\n        }");
        } else {
            response = ResponseUtilsKt.withRetryOnConnectionFailure(httpClient).newCall(request).execute();
        }

        RetrievalResult ret;

        try {
            int code = response.code();
            Pair[] params = new Pair[1];
            String str = String.valueOf(code);
            params[0] = new Pair<>("response_code", str);
            // Logged for every response, successful or not, before any body handling, with the
            // status code as a string such as "503".
            analyticsProxy2.logEventWithParams("ce_global_block_allow_api", params);

            // isSuccessful is true for codes 200 through 299. "Client-Key" is passed where the
            // user retriever passes the username.
            if (response.isSuccessful()) {
                ret = handleRuleUpdate(response, "Client-Key", "GlobalBlockAllowListRetriever", "ce_global_block_allow_bad_response");
            } else {
                IntRange range = StatusCodeRanges.clientErrorCodes;
                int first = range.getFirst();
                int last = range.getLast();
                // Both ends are inclusive, so codes equal to getFirst() or getLast() count as
                // client errors. Every other non-2xx code goes to handleServerFailure.
                boolean isClientError = first <= code && code <= last;

                if (isClientError) {
                    ret = new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(null, "Client-Key", "GlobalBlockAllowListRetriever", response));
                } else {
                    ret = new RetrievalResult.RequestOutcome<>(handleServerFailure(null, "Client-Key", "GlobalBlockAllowListRetriever", response));
                }
            }
        } catch(Throwable t) {
            // The throwable is rethrown after closeFinally receives it, so the caller still sees the
            // original failure.
            try {
                throw t;
            } finally {
                CloseableKt.closeFinally(response, t);
            }
        }

        // Closes the response on the normal path once the result is built, so the handlers must
        // finish reading the body before this point.
        CloseableKt.closeFinally(response, null);
        return ret;
    }

}
