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

import g9.u_2;
import g9.w_2;
import g9.x_2;
import g9.z_2;

import q7.h_2;

import t1.RetrievalResult;

import t8.j_2;

import java.io.IOException;

/**
 * Registers this device and persists the installation UUID the server returns. d() turns every
 * failure into a RetrievalResult instead of throwing.
 */
public final class DeviceRegistrar extends BaseApiService implements s8.a_2<RetrievalResult<? extends RequestResult, ? extends RequestResult>> {
    public final u_2 httpClient;
    public final DeviceRegistrationUrlProvider urlProvider;
    public final RetryingRequestExecutor failsafeCallProvider;
    public final AndroidSdkVersionProvider androidSdkVersionProvider;
    public final DeviceInfo deviceInfoProvider;
    public final PreferenceRepository preferenceRepository;
    public final AnalyticsLogger analyticsProxy;

    public static final class DeviceRegistrationData {

        @r7.b_2("platform")
        public final String platformName = "Android";

        @r7.b_2("device_name")
        public final String deviceName;

        public DeviceRegistrationData(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public final String toString() {
            return "DeviceRegistrationData(platformName=" + this.platformName + ", deviceName=" + this.deviceName + ")";
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof DeviceRegistrationData)) return false;
            DeviceRegistrationData that = (DeviceRegistrationData) other;
            if (!j_2.a(this.platformName, that.platformName)) return false;
            return j_2.a(this.deviceName, that.deviceName);
        }

        @Override
        public final int hashCode() {
            // The platform hash is weighted by 31 and the device name hash is added. A null
            // deviceName throws here.
            return (this.platformName.hashCode() * 31) + this.deviceName.hashCode();
        }
    }

    public DeviceRegistrar(
            u_2 httpClient,
            DeviceRegistrationUrlProvider urlProvider,
            RetryingRequestExecutor failsafeCallProvider,
            AndroidSdkVersionProvider androidSdkVersionProvider,
            DeviceInfo deviceInfoProvider,
            PreferenceRepository preferenceRepository,
            AnalyticsLogger analyticsProxy) {
        super(preferenceRepository);
        j_2.e("httpClient", httpClient);
        j_2.e("urlProvider", urlProvider);
        j_2.e("failsafeCallProvider", failsafeCallProvider);
        j_2.e("androidSdkVersionProvider", androidSdkVersionProvider);
        j_2.e("deviceInfoProvider", deviceInfoProvider);
        j_2.e("preferenceRepository", preferenceRepository);
        j_2.e("analyticsProxy", analyticsProxy);
        this.httpClient = httpClient;
        this.urlProvider = urlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.preferenceRepository = preferenceRepository;
        this.analyticsProxy = analyticsProxy;
    }

    @Override
    public final RetrievalResult<RequestResult, RequestResult> d() {
        Object resultValue;
        // Serialization, request building and the network call all sit inside this try. Any
        // Throwable from them reaches handleException instead of escaping d().
        try {
            h_2 serializationHelper = new h_2();
            DeviceInfo localDeviceInfo = this.deviceInfoProvider;
            // getClass() throws on a null provider, even though the static getModel call never
            // reads the instance.
            localDeviceInfo.getClass();
            String deviceName = DeviceInfo.getModel();
            String serializedRequestBody = serializationHelper.f(new DeviceRegistrationData(deviceName));
            j_2.d("payload", serializedRequestBody);

            w_2.a_2 requestBuilder = new w_2.a_2();
            requestBuilder.g(this.urlProvider.getRequest());
            BaseApiService.addDefaultAuthHeader(requestBuilder);
            requestBuilder.e(x_2.a_2.a(serializedRequestBody, BaseApiService.JSON_MEDIA_TYPE));
            w_2 httpRequest = new w_2(requestBuilder);

            // The same serialized string goes out as the body and is passed on so the error
            // handlers can report it.
            RetrievalResult<RequestResult, RequestResult> requestOutcome = executeRequest(httpRequest, serializedRequestBody);
            resultValue = requestOutcome;
        } catch (Throwable exception) {
            resultValue = p5.b_2.B(exception);
        }
        // An h8.d.a_2 value marks the catch path. Its throwable is recovered and reported under
        // the "DeviceRegistration" tag.
        RetrievalResult<RequestResult, RequestResult> typedResult = resultValue instanceof h8.d.a_2 ? null : (RetrievalResult<RequestResult, RequestResult>) resultValue;
        if (typedResult == null) {
            Throwable exception = h8.d.a(resultValue);
            return handleException("DeviceRegistration", exception);
        }
        return typedResult;
    }

    public final RetrievalResult<RequestResult, RequestResult> executeRequest(w_2 httpRequest, String requestBodyJson) throws IOException {
        z_2 response;
        // This throws if the provider is null; the static check below does not use the instance.
        this.androidSdkVersionProvider.getClass();
        // On supported SDK versions the request goes through the retrying executor. Otherwise the
        // client makes a single plain call.
        if (AndroidSdkVersionProvider.isSdkVersionSupported()) {
            response = this.failsafeCallProvider.execute(httpRequest).a();
            j_2.d("{\n            failsafeCa\u2026uest).execute()\n        }", response);
        } else {
            response = this.httpClient.a(httpRequest).c();
        }
        // This stays null on a normal return, so the finally call can tell a clean exit from a
        // thrown one.
        Throwable throwable = null;
        try {
            try {
                int responseCode = response.r;
                // The event is logged before the status check, so failures are counted too; a 404
                // reports "404".
                h8.c_2[] params = {new h8.c_2<>("response_code", String.valueOf(responseCode))};
                this.analyticsProxy.logEventWithParams("ce_device_registration_api", params);
                // A success status alone is not final: handleResponse still requires the body
                // metadata to report success.
                if (response.D) {
                    return handleResponse(response);
                }

                w8.a_2 clientErrorRange = StatusCodeRanges.CLIENT_ERROR_RANGE;
                int statusCode = response.r;
                // Both bounds are inclusive. Every other unsuccessful status, including codes
                // outside this range that are not server errors, goes to the server-failure
                // handler.
                boolean isClientError = clientErrorRange.o <= statusCode && statusCode <= clientErrorRange.p;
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
            // This runs on every exit, including the returns above. It receives the thrown value
            // when there was one.
            p5.b_2.s(response, throwable);
        }
    }

    /**
     * Body metadata decides the outcome even after an HTTP success.
     */
    public final RetrievalResult<RequestResult, RequestResult> handleResponse(z_2 response) {
        ApiResponseMetadata responseMetadata = ResponseUtilsKt.parseMetadata(ResponseUtilsKt.parseBodyToMap(response.u));

        if (responseMetadata.isSuccess()) {
            String deviceUuid = responseMetadata.message;
            // The metadata message is stored as the UUID. The log line then reads it back from the
            // repository, not from the local variable.
            this.preferenceRepository.setDeviceInstallationUuid(deviceUuid);
            da.a_2.b_2 appLogger = da.a_2.a;
            appLogger.c("Set deviceInstallationUUID to '%s'", this.preferenceRepository.getDeviceInstallationUuid());
            appLogger.j("Successfully called %s, url: '%s'", "DeviceRegistration", response.o.a);
            return new RetrievalResult.RetrievalSuccess<>(RequestResult.SUCCESSFUL);
        } else {
            // This event is separate from the response-code event already logged, so a bad body is
            // counted twice overall.
            this.analyticsProxy.logEvent("ce_device_registration_bad_response");
            return new RetrievalResult.RequestOutcome<>(handleBadResponse("DeviceRegistration", "n/a", responseMetadata));
        }
    }
}
