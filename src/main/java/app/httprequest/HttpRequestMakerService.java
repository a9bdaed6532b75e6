package app.httprequest;

import api.AuthenticationErrorRequestor;
import api.BaseApiService;
import api.RequestResult;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;

import analytics.AnalyticsLogger;
import app.preferences.DefaultPreferences;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;

import com.obridex.androidservice.pdl.edi.httpRequest.HttpRequestMessage;

import checks.NullChecks;
import credentials.JsonUtils;
import app.di2.AndroidSdkVersionProvider;
import functions.SingleArgFunction;
import helpers.ResultFactory;
import http.HttpBody;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.WebUrl;
import httputil.RequestBodies;
import json.JsonSerializer;
import logging.Logger;
import ranges.ResponseCodeRange;
import results.LogParam;
import results.ResultUtils;
import retrieval.RetrievalResult;
import text.Charsets;
import text.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the request described by an HttpRequestMessage as the user it names and maps the HTTP
 * outcome to a RetrievalResult.
 */
public final class HttpRequestMakerService extends BaseApiService implements SingleArgFunction<HttpRequestMessage, RetrievalResult<? extends RequestResult, ? extends RequestResult>>, AuthenticationErrorRequestor {
    public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;
    public final HttpClient httpClient;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final AndroidSdkVersionProvider androidSdkVersionProvider;
    public final AnalyticsLogger analyticsProxy;

    public HttpRequestMakerService(PreferenceRepository preferenceRepository, UserPreferenceRepositoryProvider userPreferenceRepositoryProvider, HttpClient httpClient, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider, AnalyticsLogger analyticsProxy) {
        NullChecks.checkNotNullParameter("preferenceRepository", preferenceRepository);
        NullChecks.checkNotNullParameter("userPreferenceRepositoryProvider", userPreferenceRepositoryProvider);
        NullChecks.checkNotNullParameter("httpClient", httpClient);
        NullChecks.checkNotNullParameter("failsafeCallProvider", failsafeCallProvider);
        NullChecks.checkNotNullParameter("androidSdkVersionProvider", androidSdkVersionProvider);
        NullChecks.checkNotNullParameter("analyticsProxy", analyticsProxy);
        // The arguments are checked before the base class receives preferenceRepository, so a null
        // fails early.
        super(preferenceRepository);
        this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
        this.httpClient = httpClient;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.analyticsProxy = analyticsProxy;
    }

    @Override
    public final RetrievalResult<RequestResult, RequestResult> invoke(HttpRequestMessage httpRequestMessage) {
        NullChecks.checkNotNullParameter("httpRequestMessage", httpRequestMessage);
        Object result;
        try {
            String urlSafeUsername = httpRequestMessage.getUrlSafeUsername();
            NullChecks.checkNotNullParameter("<this>", urlSafeUsername);
            // The username arrives URL-encoded and is decoded as UTF-8 before the preference
            // lookup. For example, "a%40b" becomes "a@b" and "+" becomes a space.
            String decode = URLDecoder.decode(urlSafeUsername, "utf-8");
            NullChecks.checkNotNullExpressionValue("decode(this, \"utf-8\")", decode);
            UserPreferences userPreferenceRepositoryFor = this.userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(decode);
            DefaultPreferences defaultPreferences = DefaultPreferences.EMPTY;
            // Both stored credentials are needed to authenticate the request
            if (!(userPreferenceRepositoryFor.getString("encryptedUserKey", defaultPreferences).length() > 0
                    && userPreferenceRepositoryFor.getString("encryptedUserSecret", defaultPreferences).length() > 0)) {
                Logger.INSTANCE.error("UserPrefs for user '%s' not valid in HttpRequestMakerService", decode);
                // A missing key or secret stops here with INVALID_INPUT, and no network call is
                // made.
                return new RetrievalResult.RequestOutcome<>(RequestResult.INVALID_INPUT);
            }
            // The payload is serialized once and then serves as both the request body and the text
            // handed to the response handlers.
            String serialize = new JsonSerializer().serialize(httpRequestMessage.getRequestBody());
            Logger.INSTANCE.debug("PdlEdi HttpRequest payload: %s", serialize);
            NullChecks.checkNotNullExpressionValue("payload", serialize);
            result = execute(buildRequest(httpRequestMessage, userPreferenceRepositoryFor, serialize), httpRequestMessage, serialize, userPreferenceRepositoryFor);
        } catch (Throwable th) {
            result = ResultFactory.createFailure(th);
        }
        // A Failure wrapper carries the caught throwable. Any other result is the RetrievalResult
        // itself.
        RetrievalResult retrievalResult = (RetrievalResult) (result instanceof ResultUtils.Failure ? null : result);
        return retrievalResult == null ? handleException("PdlEdiHttpRequest", ResultUtils.exceptionOrNull(result)) : retrievalResult;
    }

    /**
     * Only a SUCCESSFUL handled response becomes a RetrievalSuccess, and every other outcome is a
     * RequestOutcome. The response is closed on every path.
     */
    public final RetrievalResult<RequestResult, RequestResult> execute(HttpRequest httpRequest, HttpRequestMessage httpRequestMessage, String str, UserPreferences userPreferences) throws IOException {
        HttpResponse httpResponse;
        AndroidSdkVersionProvider androidSdkVersionProvider = this.androidSdkVersionProvider;
        androidSdkVersionProvider.getClass();
        // On supported SDKs the call goes through the retrying executor. Otherwise a single direct
        // call is made.
        if (AndroidSdkVersionProvider.isSdkSupported()) {
            httpResponse = this.failsafeCallProvider.execute(httpRequest).execute();
            NullChecks.checkNotNullExpressionValue("{\n            failsafeCa\u2026uest).execute()\n        }", httpResponse);
        } else {
            httpResponse = this.httpClient.newCall(httpRequest).execute();
        }
        HttpResponse httpResponse2 = httpResponse;
        try {
            // The code is reported before any handling, so analytics also see failed responses.
            reportResponse(httpRequestMessage, httpResponse2.code);
            boolean z = httpResponse2.successful;
            String str2 = userPreferences.username;
            RetrievalResult retrievalResult;
            if (z) {
                RequestResult handleResponse = handleResponse(str, "PdlEdiHttpRequest", str2, httpResponse2);
                retrievalResult = handleResponse == RequestResult.SUCCESSFUL ? new RetrievalResult.RetrievalSuccess<>(handleResponse) : new RetrievalResult.RequestOutcome<>(handleResponse);
            } else {
                // An unsuccessful code inside the client error range goes to handleClientError.
                // Any other unsuccessful code goes to handleServerFailure.
                ResponseCodeRange clientErrorRange = StatusCodeRanges.CLIENT_ERROR_RANGE;
                int first = clientErrorRange.first;
                int last = clientErrorRange.last;
                int code = httpResponse2.code;
                if (first <= code && code <= last) {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleClientError(str, str2, "PdlEdiHttpRequest", httpResponse2));
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(handleServerFailure(str, str2, "PdlEdiHttpRequest", httpResponse2));
                }
            }
            ResultFactory.closeFinally(httpResponse2, null);
            return retrievalResult;
        } catch (Throwable th) {
            try {
                // The original throwable is rethrown after the response is closed with it.
                throw th;
            } finally {
                ResultFactory.closeFinally(httpResponse2, th);
            }
        }
    }

    public final void reportResponse(HttpRequestMessage httpRequestMessage, int i) {
        String requestFriendlyName = httpRequestMessage.getRequestFriendlyName();
        // A missing friendly name is logged as "none", and the code is logged as its decimal
        // string.
        this.analyticsProxy.logEventWithParams("ce_pdl_edi_http_request", new LogParam[]{new LogParam("pdl_edi_http_request_name", requestFriendlyName == null ? "none" : requestFriendlyName), new LogParam("response_code", String.valueOf(i))});
    }

    /**
     * Builds the request from the message URL, optional auth header, method with JSON body, and
     * extra headers.
     */
    public static HttpRequest buildRequest(HttpRequestMessage httpRequestMessage, UserPreferences userPreferences, String str) {
        HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder();
        String url = httpRequestMessage.getUrl();
        NullChecks.checkNotNullParameter("url", url);
        // WebSocket schemes are sent over their HTTP counterparts
        if (StringUtils.startsWithIgnoreCase(url, "ws:", true)) {
            String substring = url.substring(3);
            NullChecks.checkNotNullExpressionValue("this as java.lang.String).substring(startIndex)", substring);
            url = "http:".concat(substring);
        } else if (StringUtils.startsWithIgnoreCase(url, "wss:", true)) {
            String substring2 = url.substring(4);
            NullChecks.checkNotNullExpressionValue("this as java.lang.String).substring(startIndex)", substring2);
            url = "https:".concat(substring2);
        }
        NullChecks.checkNotNullParameter("<this>", url);
        WebUrl.Builder urlBuilder = new WebUrl.Builder();
        urlBuilder.parse(null, url);
        httpRequestBuilder.url(urlBuilder.build());
        if (httpRequestMessage.getAuthStrategy() == AuthStrategy.CE_BASIC) {
            DefaultPreferences defaultPreferences = DefaultPreferences.EMPTY;
            // The stored encrypted key and secret are used as the Basic credential pair, encoded
            // as UTF-8.
            httpRequestBuilder.addHeader("Authorization", JsonUtils.basicAuth(userPreferences.getString("encryptedUserKey", defaultPreferences), userPreferences.getString("encryptedUserSecret", defaultPreferences), Charsets.UTF_8));
        }
        // 0 is GET, 1 is POST, 2 is PUT and 3 is DELETE. Only POST and PUT carry the JSON payload,
        // and DELETE sends an empty body.
        int ordinal = httpRequestMessage.getMethod().ordinal();
        if (ordinal == 0) {
            httpRequestBuilder.get();
        } else if (ordinal == 1) {
            httpRequestBuilder.post(HttpBody.Companion.create(str, JSON_MEDIA_TYPE));
        } else if (ordinal == 2) {
            httpRequestBuilder.method("PUT", HttpBody.Companion.create(str, JSON_MEDIA_TYPE));
        } else if (ordinal == 3) {
            httpRequestBuilder.method("DELETE", RequestBodies.EMPTY);
        }
        // Each header entry is a map with "name" and "value". An entry missing either one is
        // skipped, and a null list adds nothing.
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
        return new HttpRequest(httpRequestBuilder);
    }
}
