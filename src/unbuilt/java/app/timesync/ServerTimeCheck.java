/*
 * Requests the time endpoint from TimeUrlProvider and stores the difference between the returned
 * server time and a time taken on the device in PreferenceRepository, reporting the outcome as a
 * RetrievalResult. d builds the request and catches any Throwable. executeRequest picks a call
 * path from AndroidSdkVersionProvider.isFailsafeSupported and sorts unsuccessful responses by
 * status code. parseServerTime reads result.records.time and parses it step by step. Errors from
 * the request or the parse reach the BaseApiService handlers under the name ServerTimeDiscrepancy
 * instead of escaping d.
 */
package app.timesync;

import api.ApiResponseMetadata;
import api.BaseApiService;
import api.RequestResult;
import api.ResponseUtilsKt;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;

import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;

import ba.h_2;
import ba.i_2;

import g9.u_2;
import g9.w_2;
import g9.z_2;

import java.io.IOException;
import java.util.Map;

import result.RetrievalResult;

import t8.j_2;

import x9.g_2;
import x9.r_2;

public final class ServerTimeCheck
extends BaseApiService
implements s8.a_2<RetrievalResult<? extends RequestResult, ? extends RequestResult>> {
    public final u_2 httpClient;
    public final PreferenceRepository preferenceRepository;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final AndroidSdkVersionProvider sdkVersionProvider;
    public final TimeUrlProvider urlProvider;

    public ServerTimeCheck(PreferenceRepository preferenceRepository, u_2 httpClient, TimeUrlProvider timeUrlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider) {
        j_2.e("preferenceRepository", (Object)preferenceRepository);
        j_2.e("httpClient", (Object)httpClient);
        j_2.e("urlProvider", (Object)timeUrlProvider);
        j_2.e("failsafeCallProvider", (Object)failsafeCallProvider);
        j_2.e("androidSdkVersionProvider", (Object)androidSdkVersionProvider);
        super(preferenceRepository);
        this.preferenceRepository = preferenceRepository;
        this.httpClient = httpClient;
        this.urlProvider = timeUrlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.sdkVersionProvider = androidSdkVersionProvider;
    }

    @Override
    public final RetrievalResult<RequestResult, RequestResult> d() {
        Object outcome;
        // Everything from the URL lookup to parsing runs inside this try, including the
        // IllegalArgumentException and UnsupportedOperationException thrown by parseServerTime.
        try {
            w_2.a_2 requestBuilder = new w_2.a_2();
            requestBuilder.g(this.urlProvider.getRequest());
            requestBuilder.b();
            outcome = this.executeRequest(new w_2(requestBuilder));
        }
        catch (Throwable throwable) {
            outcome = p5.b_2.B(throwable);
        }
        // An outcome of type h8.d.a_2 becomes null and goes to handleException. Any other outcome
        // is returned as the RetrievalResult from executeRequest.
        RetrievalResult retrievalResult = (RetrievalResult)(outcome instanceof h8.d.a_2 ? null : outcome);
        if (retrievalResult == null) {
            return this.handleException("ServerTimeDiscrepancy", h8.d.a(outcome));
        }
        return retrievalResult;
    }

    public final RetrievalResult<RequestResult, RequestResult> executeRequest(w_2 httpRequest) throws IOException {
        z_2 httpResponse;
        this.sdkVersionProvider.getClass();
        // The static check alone chooses between failsafeCallProvider and the client returned by
        // withRetryOnConnectionFailure.
        if (AndroidSdkVersionProvider.isFailsafeSupported()) {
            httpResponse = this.failsafeCallProvider.newCall(httpRequest).a();
            j_2.d("{\n            failsafeCa\u2026uest).execute()\n        }", (Object)httpResponse);
        } else {
            httpResponse = ResponseUtilsKt.withRetryOnConnectionFailure(this.httpClient).a(httpRequest).c();
        }
        RetrievalResult retrievalResult;
        try {
            String apiName = "ServerTimeDiscrepancy";
            if (httpResponse.D) {
                retrievalResult = this.parseServerTime(httpResponse);
            } else {
                w8.a_2 clientErrorRange = StatusCodeRanges.CLIENT_ERROR_RANGE;
                int lowest = clientErrorRange.o;
                int highest = clientErrorRange.p;
                int statusCode = httpResponse.r;
                String username = "n/a";
                // Both ends of CLIENT_ERROR_RANGE, o and p, are inclusive. A code inside goes to
                // handleClientError and any other code to handleServerFailure.
                if (lowest <= statusCode && statusCode <= highest) {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(null, username, apiName, httpResponse));
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(this.handleServerFailure(null, username, apiName, httpResponse));
                }
            }
        }
        catch (Throwable throwable) {
            // The throwable is rethrown after the finally hands it and the response to p5.b_2.s.
            // The normal path makes the same call with null.
            try {
                throw throwable;
            }
            finally {
                p5.b_2.s(httpResponse, throwable);
            }
        }
        p5.b_2.s(httpResponse, null);
        return retrievalResult;
    }

    public final RetrievalResult<RequestResult, RequestResult> parseServerTime(z_2 result) {
        Map responseMap = ResponseUtilsKt.parseBodyToMap(result.u);
        ApiResponseMetadata metadata = ResponseUtilsKt.parseMetadata(responseMap);
        RetrievalResult retrievalResult;
        // Only a successful metadata reads the time; otherwise handleBadResponse builds the result
        // and no offset is stored.
        if (metadata.isSuccess()) {
            Map resultMap = d5.a_2.D("result", responseMap);
            Map recordsMap;
            if (resultMap != null) {
                recordsMap = d5.a_2.D("records", resultMap);
            } else {
                recordsMap = null;
            }
            // If result, records or time is missing, the block is left without storing anything,
            // and the call is still reported as successful.
            timeParsing: {
                if (recordsMap != null) {
                    String time = (String)recordsMap.get("time");
                    if (time != null) {
                        // Parses the server time with the ISO formatter, keeping the parsed offset
                        ba.b_2 formatter = h_2.e0;
                        // When the formatter's d flag is false, an equivalent formatter is built
                        // with that flag set to true. The offset branch below depends on that same
                        // flag.
                        if (!formatter.d) {
                            formatter = new ba.b_2(formatter.a, formatter.b, formatter.c, true, formatter.e, null, formatter.g, formatter.h);
                        }
                        i_2 parser = formatter.b;
                        // A formatter without a parser fails at once, and d then passes the
                        // exception to handleException.
                        if (parser == null) {
                            throw new UnsupportedOperationException("Parsing not supported");
                        }
                        x9.a_2 chronology = formatter.d(null);
                        ba.e_2 bucket = new ba.e_2(chronology, formatter.c, formatter.g, formatter.h);
                        int position = parser.parseInto(bucket, time, 0);
                        // A non-negative position that reaches the end of time accepts the text.
                        // One short of the end falls through to the throw with that position. A
                        // negative position is complemented first, so -5 becomes 4.
                        if (position >= 0) {
                            if (position >= time.length()) {
                                long parsedMillis = bucket.b(time);
                                Integer parsedOffset;
                                // The parsed offset is used only when it is present and
                                // formatter.d is set. Otherwise a non-null parsedZone is applied
                                // instead.
                                if (formatter.d && (parsedOffset = bucket.f) != null) {
                                    int offsetValue = parsedOffset;
                                    r_2 utcZone = g_2.p;
                                    // Offsets beyond 86399999 in either direction are rejected. An
                                    // offset of 0 reuses g_2.p instead of building a new ca.d.
                                    if (offsetValue < -86399999 || offsetValue > 86399999) {
                                        throw new IllegalArgumentException(androidx.activity.f_2.h("Millis out of range: ", offsetValue));
                                    }
                                    String offsetId = g_2.p(offsetValue);
                                    chronology = chronology.H(offsetValue == 0 ? g_2.p : new ca.d(offsetValue, offsetValue, offsetId, null));
                                } else {
                                    g_2 parsedZone = bucket.e;
                                    if (parsedZone != null) {
                                        chronology = chronology.H(parsedZone);
                                    }
                                }
                                y9.d serverTime = new x9.b_2(parsedMillis, chronology);
                                g_2 defaultZone = formatter.f;
                                // The chronology is replaced only when a defaultZone is set and
                                // doing so changes it.
                                if (defaultZone != null) {
                                    x9.a_2 zonedChronology = x9.e_2.a(serverTime.p.H(defaultZone));
                                    if (zonedChronology != serverTime.p) {
                                        serverTime = new x9.b_2(serverTime.o, zonedChronology);
                                    }
                                }
                                // The stored value is serverTime.o minus the o of an x9.b_2
                                // created at this point. For example, 9000 against 4000 stores
                                // 5000.
                                long timeOffset = serverTime.o - new x9.b_2().o;
                                this.preferenceRepository.setServerTimeOffset(timeOffset);
                                da.a_2.a.j("Device time is offset from server time by %sms", timeOffset);
                                break timeParsing;
                            }
                        } else {
                            position ^= 0xFFFFFFFF;
                        }
                        // Reached for a failed parse or for trailing text. The message is built
                        // from the text and the position.
                        throw new IllegalArgumentException(ba.g_2.b(time, position));
                    }
                }
            }
            // Logged whether or not a time was found.
            da.a_2.a.j("Successfully called %s, url: '%s'", "ServerTimeDiscrepancy", result.o.a);
            retrievalResult = new RetrievalResult.RetrievalSuccess<>(RequestResult.SUCCESSFUL);
        } else {
            retrievalResult = new RetrievalResult.RequestOutcome<>(this.handleBadResponse("ServerTimeDiscrepancy", "n/a", metadata));
        }
        return retrievalResult;
    }
}
