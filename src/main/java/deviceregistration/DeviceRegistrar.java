/*
 * Registers the device with the backend and stores the installation UUID that comes back. invoke()
 * builds a JSON body from the device model, posts it with the default auth header to the URL from
 * DeviceRegistrationUrlProvider, and passes the request to executeRequest. executeRequest sends
 * the request, logs the status code and closes the response. A 2xx response goes on to
 * handleResponse, which reads the body's metadata and writes its message into
 * PreferenceRepository; other codes are split into client and server errors. Any throwable on the
 * way is caught in invoke() and passed to handleException, so callers get a RetrievalResult rather
 * than an exception.
 */
package deviceregistration;

import analytics.AnalyticsLogger;

import api.ApiResponseMetadata;
import api.BaseApiService;
import api.RequestResult;
import api.ResponseUtilsKt;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;

import app.deviceinfo.DeviceInfo;
import app.di2.AndroidSdkVersionProvider;
import app.preferences.PreferenceRepository;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import result.RetrievalResult;

import timber.log.Timber;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Registers this device and persists the installation UUID the server returns. invoke() turns every
 * failure into a RetrievalResult instead of throwing.
 */
public final class DeviceRegistrar extends BaseApiService implements Function0<RetrievalResult<? extends RequestResult, ? extends RequestResult>> {
    /**
     * Used directly only when the SDK check in executeRequest is false; otherwise the retrying
     * executor produces the call.
     */
    public final OkHttpClient httpClient;
    public final DeviceRegistrationUrlProvider urlProvider;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final AndroidSdkVersionProvider androidSdkVersionProvider;
    public final DeviceInfo deviceInfoProvider;
    public final PreferenceRepository preferenceRepository;
    public final AnalyticsLogger analyticsProxy;

    /**
     * JSON body of the registration POST: Gson writes an object with platform fixed to Android and
     * device_name set to the model string.
     */
    public static final class DeviceRegistrationData {

        @SerializedName("platform")
        public final String platformName = "Android";

        @SerializedName("device_name")
        public final String deviceName;

        public DeviceRegistrationData(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public final String toString() {
            return "DeviceRegistrationData(platformName=" + this.platformName + ", deviceName=" + this.deviceName + ")";
        }

        /**
         * Compares both fields with null-safe equality, so two instances whose deviceName is null
         * are equal.
         */
        @Override
        public final boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof DeviceRegistrationData)) return false;
            DeviceRegistrationData that = (DeviceRegistrationData) other;
            if (!Intrinsics.areEqual(this.platformName, that.platformName)) return false;
            return Intrinsics.areEqual(this.deviceName, that.deviceName);
        }

        @Override
        public final int hashCode() {
            // Standard two-field combination, platform hash times 31 plus deviceName hash.
            return (this.platformName.hashCode() * 31) + this.deviceName.hashCode();
        }
    }

    @Inject
    public DeviceRegistrar(
            OkHttpClient httpClient,
            DeviceRegistrationUrlProvider urlProvider,
            RetryingRequestExecutor failsafeCallProvider,
            AndroidSdkVersionProvider androidSdkVersionProvider,
            DeviceInfo deviceInfoProvider,
            PreferenceRepository preferenceRepository,
            AnalyticsLogger analyticsProxy) {
        // Java requires the superclass call first, so it runs before the null checks on the same
        // repository.
        super(preferenceRepository);
        // Each check throws at construction if a null is passed, so later methods use the fields
        // without testing them.
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(urlProvider, "urlProvider");
        Intrinsics.checkNotNullParameter(failsafeCallProvider, "failsafeCallProvider");
        Intrinsics.checkNotNullParameter(androidSdkVersionProvider, "androidSdkVersionProvider");
        Intrinsics.checkNotNullParameter(deviceInfoProvider, "deviceInfoProvider");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(analyticsProxy, "analyticsProxy");
        this.httpClient = httpClient;
        this.urlProvider = urlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.preferenceRepository = preferenceRepository;
        this.analyticsProxy = analyticsProxy;
    }

    @Override
    public final RetrievalResult<RequestResult, RequestResult> invoke() {
        Object resultValue;
        // JSON building and the network call both run inside this try, so any throwable, checked
        // or not, is captured instead of escaping invoke().
        try {
            DeviceInfo localDeviceInfo = this.deviceInfoProvider;
            // Only null-checks the injected DeviceInfo; the model itself is read through a static
            // call.
            localDeviceInfo.getClass();
            String deviceName = DeviceInfo.getModel();
            String serializedRequestBody = new Gson().toJson(new DeviceRegistrationData(deviceName));
            // Throws if Gson returned null, and the catch below turns that into a failure result.
            Intrinsics.checkNotNullExpressionValue(serializedRequestBody, "payload");

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.urlProvider.getRequest());
            BaseApiService.addDefaultAuthHeader(requestBuilder);
            requestBuilder.post(RequestBody.create(serializedRequestBody, BaseApiService.JSON_MEDIA_TYPE));
            Request httpRequest = requestBuilder.build();

            // The raw JSON goes along with the request because executeRequest passes it to the
            // client and server error handlers.
            RetrievalResult<RequestResult, RequestResult> requestOutcome = executeRequest(httpRequest, serializedRequestBody);
            resultValue = requestOutcome;
        } catch (Throwable exception) {
            // Wraps the throwable in a Kotlin Result failure value, so the single instanceof check
            // below can tell it apart from a normal RetrievalResult.
            resultValue = ResultKt.createFailure(exception);
        }
        // A Result.Failure value marks the catch path. Its throwable is recovered and reported
        // under the "DeviceRegistration" tag.
        RetrievalResult<RequestResult, RequestResult> typedResult = resultValue instanceof Result.Failure ? null : (RetrievalResult<RequestResult, RequestResult>) resultValue;
        if (typedResult == null) {
            Throwable exception = ((Result.Failure) resultValue).exception;
            return handleException("DeviceRegistration", exception);
        }
        return typedResult;
    }

    /**
     * An IOException from the call itself propagates to invoke(), which catches it; once a
     * response exists, it is closed before any branch returns.
     */
    public final RetrievalResult<RequestResult, RequestResult> executeRequest(Request httpRequest, String requestBodyJson) throws IOException {
        Response response;
        // This throws if the provider is null.
        this.androidSdkVersionProvider.getClass();
        // With isAtLeastO true the request goes through the retrying executor's call; otherwise a
        // plain OkHttp call is made. Both execute synchronously and block the calling thread.
        if (this.androidSdkVersionProvider.isAtLeastO()) {
            response = this.failsafeCallProvider.execute(httpRequest).execute();
            Intrinsics.checkNotNullExpressionValue(response, "{\n            failsafeCa\u2026uest).execute()\n        }");
        } else {
            response = this.httpClient.newCall(httpRequest).execute();
        }
        // Holds the throwable from the body so closeFinally can add a close() failure to it as
        // suppressed instead of replacing it.
        Throwable throwable = null;
        try {
            try {
                int responseCode = response.code();
                // Every response code is logged, success or not, as one string parameter; a 503 is
                // sent as "503".
                Pair[] params = {new Pair<>("response_code", String.valueOf(responseCode))};
                this.analyticsProxy.logEventWithParams("ce_device_registration_api", params);
                // Only 2xx codes reach handleResponse, which reads the body while the response is
                // still open, before the finally closes it.
                if (response.isSuccessful()) {
                    return handleResponse(response);
                }

                IntRange clientErrorRange = StatusCodeRanges.clientErrorCodes;
                int statusCode = response.code();
                // Inclusive bounds check against the shared client-error range; if that range were
                // 400..499, a 404 would go to handleClientError and a 302 or 503 to
                // handleServerFailure.
                boolean isClientError = clientErrorRange.getFirst() <= statusCode && statusCode <= clientErrorRange.getLast();
                // The user name argument is always the literal n/a here, and the action name is
                // the same tag invoke() uses for exceptions.
                String userName = "n/a";
                String endpointActionName = "DeviceRegistration";
                if (isClientError) {
                    return new RetrievalResult.RequestOutcome<>(BaseApiService.handleClientError(requestBodyJson, userName, endpointActionName, response));
                } else {
                    return new RetrievalResult.RequestOutcome<>(handleServerFailure(requestBodyJson, userName, endpointActionName, response));
                }
            } catch (Throwable throwable$1) {
                throwable = throwable$1;
                throw throwable$1;
            }
        } finally {
            CloseableKt.closeFinally(response, throwable);
        }
    }

    /**
     * The request counts as done only when the body's metadata also reports success; a 2xx status
     * alone is not enough.
     */
    public final RetrievalResult<RequestResult, RequestResult> handleResponse(Response response) {
        ApiResponseMetadata responseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.body()));

        if (responseMetadata.isSuccess()) {
            // On success the metadata's message field is taken as the installation UUID and stored
            // as is, with no format check.
            String deviceUuid = responseMetadata.message;
            this.preferenceRepository.setInstallationUuid(deviceUuid);
            // Reads the value back from the repository, so the log shows what was actually stored.
            Timber.d("Set deviceInstallationUUID to '%s'", this.preferenceRepository.getInstallationUuid());
            Timber.i("Successfully called %s, url: '%s'", "DeviceRegistration", response.request().url());
            return new RetrievalResult.RetrievalSuccess<>(RequestResult.SUCCESSFUL);
        } else {
            // A 2xx response whose metadata is not a success gets its own analytics event before
            // being turned into a RequestOutcome.
            this.analyticsProxy.logEvent("ce_device_registration_bad_response");
            return new RetrievalResult.RequestOutcome<>(handleBadResponse("DeviceRegistration", "n/a", responseMetadata));
        }
    }
}
