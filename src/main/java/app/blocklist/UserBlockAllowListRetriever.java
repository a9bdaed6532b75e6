/*
 * Builds and sends the per-user block and allow list request and turns its response into a
 * RetrievalResult. buildRequest fills the credentials' username into the URL template from
 * UserUrlProvider, appends currentVersion as the last path segment and adds the auth header.
 * fetchBlockAllowList executes a request and logs the status code. It then sends success,
 * client-error and other failure responses to the inherited handlers, passing the credentials'
 * username each time. The response is closed before the method returns or throws.
 */
package app.blocklist;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import java.io.IOException;
import java.util.Iterator;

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
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import result.RetrievalResult;

public final class UserBlockAllowListRetriever extends RuleUpdateHandler {

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    /**
     * The superclass also receives this logger; here it is used only for the response-code event.
     */
    public final AnalyticsLogger analyticsProxy3;

    public final RetryingRequestExecutor failsafeCallProvider;

    public final OkHttpClient httpClient;

    @Inject
    public UserBlockAllowListRetriever(PreferenceRepository preferenceRepository, OkHttpClient httpClient, UserUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsProxy) {
        super(preferenceRepository, analyticsProxy);
        // These run after super, so the superclass constructor sees the arguments before they are
        // null-checked.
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
        this.analyticsProxy3 = analyticsProxy;
    }

    public final UserUrlProvider urlProvider;

    // Fills the "{username}" path segment of the URL template and appends the current list version.
    public final Request buildRequest(final AuthenticationCredentials credentials, final int currentVersion) {
        Request.Builder requestBuilder = new Request.Builder();
        HttpUrl urlTemplate = urlProvider.getRequest();
        String username = credentials.getUsername();
        // A null username throws here, before the URL is touched.
        Intrinsics.checkNotNullParameter(username, "username");
        HttpUrl.Builder modifiedUrl = urlTemplate.newBuilder();
        // pathSegments() returns decoded segments, so the literal "{username}" matches however the
        // template encodes it.
        Iterator<String> iterator1 = urlTemplate.pathSegments().iterator();
        int index = 0;
        while(true) {
            int index2 = index + 1;
            String str = null;
            if (iterator1.hasNext()) {
                str = iterator1.next();
            } else {
                break;
            }

            // Guards against the int index wrapping past Integer.MAX_VALUE.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            boolean correct = Intrinsics.areEqual(str, "{username}");

            // Every matching segment is replaced, not just the first. setPathSegment
            // percent-encodes the username, and a template without the placeholder is left
            // unchanged.
            if (correct) {
                modifiedUrl.setPathSegment(index, username);
            }

            index = index2;
        }

        // Example: template path /v2/user/{username}/filter/settings/domains.json, username u1 and
        // version 7 give /v2/user/u1/filter/settings/domains.json/7.
        modifiedUrl.addPathSegment(String.valueOf(currentVersion));
        HttpUrl finalUrl = modifiedUrl.build();
        requestBuilder.url(finalUrl);
        // The auth header comes from the same credentials whose username went into the path, and
        // the request is a plain GET.
        BaseApiService.addAuthHeader(requestBuilder, credentials);
        requestBuilder.get();
        return requestBuilder.build();
    }

    public final RetrievalResult<RequestResult, BlockAllowListDelta> fetchBlockAllowList(final Request request, final AuthenticationCredentials credentials) throws IOException {
        Response response = null;

        // Exceptions from executing the request escape before the try, so closeFinally is not
        // called for them.
        if (androidSdkVersionProvider.isAtLeastO()) {
            response = failsafeCallProvider.execute(request).execute();
            // Fails at once on a null Response from the executor.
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
            // Logged once per response, before the success check, with the code as a string.
            analyticsProxy3.logEventWithParams("ce_user_block_allow_api", params);

            if (response.isSuccessful()) {
                // The username is passed as the identity argument in the place where the global
                // retriever passes "Client-Key".
                ret = handleRuleUpdate(response, credentials.getUsername(), "UserBlockAllowListRetriever", "ce_user_block_allow_bad_response");
            } else {
                IntRange range = StatusCodeRanges.clientErrorCodes;
                int first = range.getFirst();
                int last = range.getLast();
                // Inclusive bounds: a code at either end of clientErrorCodes is a client error.
                // Other non-2xx codes fall through to handleServerFailure.
                boolean isClientError = first <= code && code <= last;

                if (isClientError) {
                    ret = new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(null, credentials.getUsername(), "UserBlockAllowListRetriever", response));
                } else {
                    ret = new RetrievalResult.RequestOutcome<>(handleServerFailure(null, credentials.getUsername(), "UserBlockAllowListRetriever", response));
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

        // Normal-path close, so the result must not need the open response body after this point.
        CloseableKt.closeFinally(response, null);
        return ret;
    }

}
