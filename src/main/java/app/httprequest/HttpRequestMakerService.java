/*
 * Turns an incoming HTTP request message into an authenticated OkHttp call and maps the response
 * to a RetrievalResult. invoke decodes the username, loads that user's preferences and refuses
 * users without a stored key and secret, then serializes the body with Gson, builds the request
 * and runs it; any throwable it catches goes to handleException. execute sends through the
 * retrying executor on Android O and later and through the plain client otherwise, logs the status
 * code to analytics, then sorts the response into success, client error or other failure, closing
 * it on every path.
 */
package app.httprequest;

import api.BaseApiService;
import api.RequestResult;
import api.RetryingRequestExecutor;
import api.SecondaryApiService;
import api.StatusCodeRanges;

import analytics.AnalyticsLogger;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;

import com.obridex.androidservice.pdl.edi.httpRequest.HttpRequestMessage;

import app.di2.AndroidSdkVersionProvider;

import com.google.gson.Gson;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import logging.Logger;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import result.RetrievalResult;

import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

/**
 * Usable as a function object: invoke takes a message and returns a result, handing any throwable
 * raised inside its try block to handleException rather than letting it escape.
 */
public final class HttpRequestMakerService extends BaseApiService implements Function1<HttpRequestMessage, RetrievalResult<? extends RequestResult, ? extends RequestResult>>, SecondaryApiService {
    public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;
    public final OkHttpClient httpClient;
    /**
     * Consulted only when androidSdkVersionProvider reports at least O; older devices go straight
     * through httpClient.
     */
    public final RetryingRequestExecutor failsafeCallProvider;
    public final AndroidSdkVersionProvider androidSdkVersionProvider;
    public final AnalyticsLogger analyticsProxy;

    @Inject
    public HttpRequestMakerService(PreferenceRepository preferenceRepository, UserPreferenceRepositoryProvider userPreferenceRepositoryProvider, OkHttpClient httpClient, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsProxy) {
        // The base class checks preferenceRepository first; the other arguments are checked before
        // any field is assigned.
        super(preferenceRepository);
        Intrinsics.checkNotNullParameter(userPreferenceRepositoryProvider, "userPreferenceRepositoryProvider");
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(failsafeCallProvider, "failsafeCallProvider");
        Intrinsics.checkNotNullParameter(androidSdkVersionProvider, "androidSdkVersionProvider");
        Intrinsics.checkNotNullParameter(analyticsProxy, "analyticsProxy");
        this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
        this.httpClient = httpClient;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.analyticsProxy = analyticsProxy;
    }

    @Override
    public final RetrievalResult<RequestResult, RequestResult> invoke(HttpRequestMessage httpRequestMessage) {
        Intrinsics.checkNotNullParameter(httpRequestMessage, "httpRequestMessage");
        Object result;
        try {
            String urlSafeUsername = httpRequestMessage.getUrlSafeUsername();
            Intrinsics.checkNotNullParameter(urlSafeUsername, "<this>");
            // Turns the URL-safe form back into the stored username, so 'a%2Bb' becomes 'a+b',
            // while a bare plus becomes a space: 'a+b' decodes to 'a b'.
            String decode = URLDecoder.decode(urlSafeUsername, "utf-8");
            Intrinsics.checkNotNullExpressionValue(decode, "decode(this, \"utf-8\")");
            // Preferences are looked up by the decoded name; the same object later supplies the
            // Basic credentials and the username used in response handling.
            UserPreferences userPreferenceRepositoryFor = this.userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(decode);
            // Both stored credentials are needed to authenticate the request; a value that no longer
            // decrypts reads as "".
            if (!(userPreferenceRepositoryFor.getDecryptedString("encryptedUserKey", () -> Unit.INSTANCE).length() > 0
                    && userPreferenceRepositoryFor.getDecryptedString("encryptedUserSecret", () -> Unit.INSTANCE).length() > 0)) {
                // Nothing is sent in this case; the caller gets INVALID_INPUT as an outcome, not
                // as a success.
                Logger.INSTANCE.error("UserPrefs for user '%s' not valid in HttpRequestMakerService", decode);
                return new RetrievalResult.RequestOutcome<>(RequestResult.INVALID_INPUT);
            }
            // The body is serialized once, and the same text serves as the POST or PUT body and is
            // handed to the response handlers; Gson writes a null body as the text null.
            String serialize = new Gson().toJson(httpRequestMessage.getRequestBody());
            Logger.INSTANCE.debug("PdlEdi HttpRequest payload: %s", serialize);
            Intrinsics.checkNotNullExpressionValue(serialize, "payload");
            result = execute(buildRequest(httpRequestMessage, userPreferenceRepositoryFor, serialize), httpRequestMessage, serialize, userPreferenceRepositoryFor);
        } catch (Throwable th) {
            // Any failure, including an unparsable URL from buildRequest or an IOException from
            // the call, is wrapped here rather than thrown.
            result = ResultKt.createFailure(th);
        }
        // A Failure is the only value result can hold that is not a RetrievalResult, so null here
        // means the failure branch, and its exception goes to handleException.
        RetrievalResult retrievalResult = (RetrievalResult) (result instanceof Result.Failure ? null : result);
        return retrievalResult == null ? handleException("PdlEdiHttpRequest", ((Result.Failure) result).exception) : retrievalResult;
    }

    /**
     * Sends the request and maps the response; the IOException it declares comes from the call
     * itself, and invoke catches it.
     */
    public final RetrievalResult<RequestResult, RequestResult> execute(Request httpRequest, HttpRequestMessage httpRequestMessage, String str, UserPreferences userPreferences) throws IOException {
        Response httpResponse;
        AndroidSdkVersionProvider androidSdkVersionProvider = this.androidSdkVersionProvider;
        androidSdkVersionProvider.getClass();
        // Android O and later go through failsafeCallProvider, whose execute yields a call that is
        // then run; earlier versions use httpClient directly.
        if (androidSdkVersionProvider.isAtLeastO()) {
            httpResponse = this.failsafeCallProvider.execute(httpRequest).execute();
            Intrinsics.checkNotNullExpressionValue(httpResponse, "{\n            failsafeCa\u2026uest).execute()\n        }");
        } else {
            httpResponse = this.httpClient.newCall(httpRequest).execute();
        }
        Response httpResponse2 = httpResponse;
        try {
            // Reported before classification, so failing status codes are logged too; a throw from
            // analytics still closes the response below.
            reportResponse(httpRequestMessage, httpResponse2.code());
            boolean z = httpResponse2.isSuccessful();
            String str2 = userPreferences.username;
            RetrievalResult retrievalResult;
            if (z) {
                // Even a 2xx response counts as a success only when handleResponse returns
                // SUCCESSFUL; any other value it returns becomes a plain outcome.
                RequestResult handleResponse = handleResponse(str, "PdlEdiHttpRequest", str2, httpResponse2);
                retrievalResult = handleResponse == RequestResult.SUCCESSFUL ? new RetrievalResult.RetrievalSuccess<>(handleResponse) : new RetrievalResult.RequestOutcome<>(handleResponse);
            } else {
                // Both bounds are inclusive; every non-2xx code outside this range goes to
                // handleServerFailure, whatever its class.
                IntRange clientErrorRange = StatusCodeRanges.clientErrorCodes;
                int first = clientErrorRange.getFirst();
                int last = clientErrorRange.getLast();
                int code = httpResponse2.code();
                if (first <= code && code <= last) {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleClientError(str, str2, "PdlEdiHttpRequest", httpResponse2));
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleServerFailure(str, str2, "PdlEdiHttpRequest", httpResponse2));
                }
            }
            CloseableKt.closeFinally(httpResponse2, null);
            return retrievalResult;
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(httpResponse2, th);
            }
        }
    }

    /**
     * The code is sent as text, so 404 becomes "404", and a missing friendly name is logged as
     * none.
     */
    public final void reportResponse(HttpRequestMessage httpRequestMessage, int i) {
        String requestFriendlyName = httpRequestMessage.getRequestFriendlyName();
        this.analyticsProxy.logEventWithParams("ce_pdl_edi_http_request", new Pair<>("pdl_edi_http_request_name", requestFriendlyName == null ? "none" : requestFriendlyName), new Pair<>("response_code", String.valueOf(i)));
    }

    /**
     * Builds the request without touching the network, in this order: URL, optional Basic auth,
     * method and body, then the caller's headers.
     */
    public static Request buildRequest(HttpRequestMessage httpRequestMessage, UserPreferences userPreferences, String payload) {
        Request.Builder httpRequestBuilder = new Request.Builder();
        String url = httpRequestMessage.getUrl();
        Intrinsics.checkNotNullParameter(url, "url");
        // WebSocket schemes are sent over their HTTP counterparts
        if (StringsKt.startsWith(url, "ws:", true)) {
            String substring = url.substring(3);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
            url = "http:".concat(substring);
        } else if (StringsKt.startsWith(url, "wss:", true)) {
            String substring2 = url.substring(4);
            Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
            url = "https:".concat(substring2);
        }
        Intrinsics.checkNotNullParameter(url, "<this>");
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, which invoke
        // turns into a handled failure.
        httpRequestBuilder.url(HttpUrl.get(url));
        if (httpRequestMessage.getAuthStrategy() == AuthStrategy.CE_BASIC) {
            // The stored key and secret, decrypted, are used as the Basic credential pair, encoded
            // as UTF-8.
            httpRequestBuilder.addHeader("Authorization", Credentials.basic(userPreferences.getDecryptedString("encryptedUserKey", () -> Unit.INSTANCE), userPreferences.getDecryptedString("encryptedUserSecret", () -> Unit.INSTANCE), StandardCharsets.UTF_8));
        }
        // Branching on the ordinal ties each verb to HttpMethod's declaration order GET, POST,
        // PUT, DELETE; reordering that enum would change which verb is sent. DELETE carries an
        // empty body.
        int ordinal = httpRequestMessage.getMethod().ordinal();
        if (ordinal == 0) {
            httpRequestBuilder.get();
        } else if (ordinal == 1) {
            httpRequestBuilder.post(RequestBody.create(payload, JSON_MEDIA_TYPE));
        } else if (ordinal == 2) {
            httpRequestBuilder.method("PUT", RequestBody.create(payload, JSON_MEDIA_TYPE));
        } else if (ordinal == 3) {
            httpRequestBuilder.method("DELETE", Util.EMPTY_REQUEST);
        }
        // Each header is a map with name and value keys, and entries missing either are skipped.
        // addHeader appends rather than replaces, so a header named here, even Authorization, can
        // be sent twice.
        Iterable requestHeaders = httpRequestMessage.getRequestHeaders();
        if (requestHeaders != null) {
            Iterator it = requestHeaders.iterator();
            while (it.hasNext()) {
                Map map = (Map) it.next();
                String str2 = (String) map.get("name");
                if (str2 != null) {
                    String str3 = (String) map.get("value");
                    if (str3 != null) {
                        httpRequestBuilder.addHeader(str2, str3);
                    }
                }
            }
        }
        return httpRequestBuilder.build();
    }
}
