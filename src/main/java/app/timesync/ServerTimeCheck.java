/*
 * Fetches the server clock over HTTP and stores how far it is from the device clock, returning a
 * RetrievalResult to the API layer. invoke builds the request from TimeUrlProvider's URL.
 * executeRequest sends it through the retrying executor or the plain client, depending on the SDK
 * check, and sorts failures by status code. parseServerTime reads result.records.time from the
 * JSON body and writes the difference to PreferenceRepository. Errors raised anywhere in that
 * chain are caught in invoke and reported through handleException under the name
 * ServerTimeDiscrepancy instead of being thrown.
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

import json.JsonUtils;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import result.RetrievalResult;

import timber.log.Timber;

public final class ServerTimeCheck
extends BaseApiService
implements Function0<RetrievalResult<? extends RequestResult, ? extends RequestResult>> {
    public final OkHttpClient httpClient;
    public final PreferenceRepository preferenceRepository;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final AndroidSdkVersionProvider sdkVersionProvider;
    public final TimeUrlProvider urlProvider;

    @Inject
    public ServerTimeCheck(PreferenceRepository preferenceRepository, OkHttpClient httpClient, TimeUrlProvider timeUrlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider) {
        super(preferenceRepository);
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(timeUrlProvider, "urlProvider");
        Intrinsics.checkNotNullParameter(failsafeCallProvider, "failsafeCallProvider");
        Intrinsics.checkNotNullParameter(androidSdkVersionProvider, "androidSdkVersionProvider");
        this.preferenceRepository = preferenceRepository;
        this.httpClient = httpClient;
        this.urlProvider = timeUrlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.sdkVersionProvider = androidSdkVersionProvider;
    }

    @Override
    public final RetrievalResult<RequestResult, RequestResult> invoke() {
        Object outcome;
        // URL lookup, sending and parsing all run inside this try. An IOException, an ISO parse
        // failure or any other Throwable therefore becomes a Result.Failure rather than escaping
        // invoke.
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.urlProvider.getRequest());
            requestBuilder.get();
            outcome = this.executeRequest(requestBuilder.build());
        }
        catch (Throwable throwable) {
            outcome = ResultKt.createFailure(throwable);
        }
        // A Failure maps to null here, which sends it to handleException. Any other outcome is the
        // RetrievalResult that executeRequest returned.
        RetrievalResult retrievalResult = (RetrievalResult)(outcome instanceof Result.Failure ? null : outcome);
        if (retrievalResult == null) {
            return this.handleException("ServerTimeDiscrepancy", ((Result.Failure) outcome).exception);
        }
        return retrievalResult;
    }

    public final RetrievalResult<RequestResult, RequestResult> executeRequest(Request httpRequest) throws IOException {
        Response httpResponse;
        // From Android O the request goes through the retrying executor. Older versions call the
        // client returned by withRetryOnConnectionFailure.
        if (this.sdkVersionProvider.isAtLeastO()) {
            httpResponse = this.failsafeCallProvider.execute(httpRequest).execute();
            Intrinsics.checkNotNullExpressionValue(httpResponse, "{\n            failsafeCa\u2026uest).execute()\n        }");
        } else {
            httpResponse = ResponseUtilsKt.withRetryOnConnectionFailure(this.httpClient).newCall(httpRequest).execute();
        }
        RetrievalResult retrievalResult;
        // The response is closed on both paths. On success closeFinally runs after the try. On an
        // exception it runs in the finally and receives that exception, so a failing close is
        // added as suppressed instead of replacing it.
        try {
            String apiName = "ServerTimeDiscrepancy";
            if (httpResponse.isSuccessful()) {
                retrievalResult = this.parseServerTime(httpResponse);
            } else {
                IntRange clientErrorRange = StatusCodeRanges.clientErrorCodes;
                int lowest = clientErrorRange.getFirst();
                int highest = clientErrorRange.getLast();
                int statusCode = httpResponse.code();
                String username = "n/a";
                // Both range ends are inclusive. A code inside clientErrorCodes goes to
                // handleClientError, and every other unsuccessful code goes to
                // handleServerFailure.
                if (lowest <= statusCode && statusCode <= highest) {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(null, username, apiName, httpResponse));
                } else {
                    retrievalResult = new RetrievalResult.RequestOutcome<>(this.handleServerFailure(null, username, apiName, httpResponse));
                }
            }
        }
        catch (Throwable throwable) {
            try {
                throw throwable;
            }
            finally {
                CloseableKt.closeFinally(httpResponse, throwable);
            }
        }
        CloseableKt.closeFinally(httpResponse, null);
        return retrievalResult;
    }

    public final RetrievalResult<RequestResult, RequestResult> parseServerTime(Response result) {
        Map responseMap = ResponseUtilsKt.parseBodyToMap(result.body());
        ApiResponseMetadata metadata = ResponseUtilsKt.parseMetadata(responseMap);
        RetrievalResult retrievalResult;
        // Only successful metadata reaches the time lookup. Failed metadata goes to
        // handleBadResponse and no offset is stored.
        if (metadata.isSuccess()) {
            Map resultMap = JsonUtils.getMap("result", responseMap);
            Map recordsMap;
            if (resultMap != null) {
                recordsMap = JsonUtils.getMap("records", resultMap);
            } else {
                recordsMap = null;
            }
            // If result, records or time is missing, the block is left without storing an offset,
            // yet the call is still reported as successful.
            timeParsing: {
                if (recordsMap != null) {
                    String time = (String)recordsMap.get("time");
                    if (time != null) {
                        // Parses the server time with the ISO formatter, keeping the parsed offset.
                        // Text that is not an ISO date-time throws IllegalArgumentException.
                        DateTime serverTime = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(time);
                        // Positive means the server is ahead: a server time of 12:00:05 against a
                        // device time of 12:00:00 stores 5000. The device time is read only after
                        // the body has been parsed.
                        long timeOffset = serverTime.getMillis() - new DateTime().getMillis();
                        this.preferenceRepository.setServerTimeDiscrepancyMillis(timeOffset);
                        Timber.i("Device time is offset from server time by %sms", timeOffset);
                        break timeParsing;
                    }
                }
            }
            // Logged whether or not a time was found.
            Timber.i("Successfully called %s, url: '%s'", "ServerTimeDiscrepancy", result.request().url());
            retrievalResult = new RetrievalResult.RetrievalSuccess<>(RequestResult.SUCCESSFUL);
        } else {
            retrievalResult = new RetrievalResult.RequestOutcome<>(this.handleBadResponse("ServerTimeDiscrepancy", "n/a", metadata));
        }
        return retrievalResult;
    }
}
