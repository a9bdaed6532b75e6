package app.updatecheck;

import api.ApiResponseMetadata;
import api.BaseApiService;
import api.RequestResult;
import api.ResponseUtilsKt;
import api.RetryingRequestExecutor;
import api.StatusCodeRanges;

import g9.u_2;
import g9.w_2;
import g9.x_2;
import g9.z_2;

import java.io.IOException;
import java.util.Map;

import json.JsonUtils;

import app.di2.AndroidSdkVersionProvider;

import app.preferences.PreferenceRepository;

import q7.h_2;

import result.RetrievalResult;

import s8.l_2;

import t8.j_2;

/**
 * Sends the update-check request and maps the response to a RetrievalResult. Anything thrown while
 * serializing, building or sending the request is passed to handleException.
 */
public final class UpdateCheckService extends BaseApiService implements l_2<UpdateCheckRequestPayload, RetrievalResult<? extends RequestResult, ? extends UpdateCheckResponsePayload>> {

    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    public final RetryingRequestExecutor failsafeCallProvider;

    public final u_2 httpClient;

    public final PreferenceRepository preferenceRepository;

    public final UpdateCheckUrlProvider urlProvider;

    public UpdateCheckService(PreferenceRepository preferenceRepository, u_2 httpClient, UpdateCheckUrlProvider urlProvider, RetryingRequestExecutor failsafeCallProvider, AndroidSdkVersionProvider androidSdkVersionProvider) {
        super(preferenceRepository);
        j_2.e("preferenceRepository", preferenceRepository);
        j_2.e("httpClient", httpClient);
        j_2.e("urlProvider", urlProvider);
        j_2.e("failsafeCallProvider", failsafeCallProvider);
        j_2.e("androidSdkVersionProvider", androidSdkVersionProvider);
        this.preferenceRepository = preferenceRepository;
        this.httpClient = httpClient;
        this.urlProvider = urlProvider;
        this.failsafeCallProvider = failsafeCallProvider;
        this.androidSdkVersionProvider = androidSdkVersionProvider;
    }

    @Override
    public RetrievalResult<RequestResult, UpdateCheckResponsePayload> k(UpdateCheckRequestPayload updateCheckRequestPayload) {
        Object outcome;
        RetrievalResult retrievalResult;
        j_2.e("requestPayload", updateCheckRequestPayload);
        try {
            String json = new h_2().f(updateCheckRequestPayload);
            j_2.d("Gson().toJson(this)", json);
            da.a_2.a.c("UpdateCheckService: payload: '%s'", json);
            i9.d body = x_2.a_2.a(json, BaseApiService.JSON_MEDIA_TYPE);
            w_2.a_2 requestBuilder = new w_2.a_2();
            requestBuilder.g(this.urlProvider.getRequest());
            requestBuilder.e(body);
            outcome = executeCall(new w_2(requestBuilder), json);
        } catch (Throwable e) {
            outcome = p5.b_2.B(e);
        }
        // Only a failure-free outcome is cast to RetrievalResult. Otherwise the captured error
        // goes to handleException under the "UpdateCheck" label.
        Throwable failure = h8.d.a(outcome);
        if (failure == null) {
            retrievalResult = (RetrievalResult) outcome;
        } else {
            retrievalResult = null;
        }
        RetrievalResult result = retrievalResult;
        if (result != null) {
            return result;
        }
        return handleException("UpdateCheck", failure);
    }

    public final RetrievalResult<RequestResult, UpdateCheckResponsePayload> executeCall(w_2 request, String payload) throws IOException {
        z_2 response;
        this.androidSdkVersionProvider.getClass();
        // Supported SDK versions go through the retrying executor. Otherwise the plain client is
        // used with retry on connection failure.
        if (AndroidSdkVersionProvider.isSupported()) {
            response = this.failsafeCallProvider.execute(request).a();
            j_2.d("{\n            failsafeCa\u2026uest).execute()\n        }", response);
        } else {
            response = ResponseUtilsKt.withRetryOnConnectionFailure(this.httpClient).a(request).c();
        }
        // The response is closed once it has been handled.
        Throwable thrown = null;
        try {
            // parseResponse reads the body, so it has to run here, before the finally block closes
            // the response.
            if (response.D) {
                return parseResponse(payload, response);
            }
            w8.a_2 clientErrorRange = StatusCodeRanges.CLIENT_ERROR;
            int code = response.r;
            // When response.D is false, codes within the inclusive CLIENT_ERROR bounds go to
            // handleClientError. Every other code goes to handleServerFailure.
            if (clientErrorRange.o <= code && code <= clientErrorRange.p) {
                return new RetrievalResult.RequestOutcome(BaseApiService.handleClientError(payload, this.preferenceRepository.getUsername(), "UpdateCheck", response));
            }
            return new RetrievalResult.RequestOutcome(handleServerFailure(payload, this.preferenceRepository.getUsername(), "UpdateCheck", response));
        } catch (Throwable e) {
            thrown = e;
            throw e;
        } finally {
            p5.b_2.s(response, thrown);
        }
    }

    /**
     * Only a "success" status together with a "payload" map yields RetrievalSuccess. A success
     * without that map is reported the same way as a failed status.
     */
    public final RetrievalResult parseResponse(String payload, z_2 response) {
        Map body = ResponseUtilsKt.bodyToMap(response.u);
        ApiResponseMetadata metadata = ResponseUtilsKt.parseMetadata(body);
        boolean success = z8.j_2.S0("success", metadata.status);
        PreferenceRepository preferenceRepository = this.preferenceRepository;
        if (success) {
            da.a_2.b_2 logger = da.a_2.a;
            // Only the payload's hashCode is logged here, not the payload itself.
            logger.j("Successfully called %s, url: '%s', message: '%s', username: '%s', payload.hashCode: '%s', correlation_id: '%s'", "UpdateCheck", response.o.a, metadata.message, preferenceRepository.getUsername(), Integer.valueOf(payload.hashCode()), metadata.correlationId);
            Map payloadMap = JsonUtils.getMap("payload", body);
            RetrievalResult result;
            if (payloadMap != null) {
                UpdateCheckResponsePayload updateCheckResponsePayload = new UpdateCheckResponsePayload(JsonUtils.getString(payloadMap, "recommendation"), JsonUtils.getString(payloadMap, "app_name"), JsonUtils.getString(payloadMap, "app_version"), JsonUtils.getString(payloadMap, "app_download_link"), JsonUtils.getString(payloadMap, "download_page_link"), JsonUtils.getString(payloadMap, "release_notes_page_link"));
                logger.c("Update check response payload: %s", updateCheckResponsePayload);
                result = new RetrievalResult.RetrievalSuccess(updateCheckResponsePayload);
            } else {
                result = new RetrievalResult.RequestOutcome(handleBadResponse("UpdateCheck", preferenceRepository.getUsername(), metadata));
            }
            return result;
        }
        return new RetrievalResult.RequestOutcome(handleBadResponse("UpdateCheck", preferenceRepository.getUsername(), metadata));
    }
}
