/*
 * Downloads the list of apps that bypass the VPN and stores their ids in preferences. invoke
 * builds an authenticated GET to the repository's URL and passes it to executeRequest.
 * executeRequest picks an HTTP path by SDK level, logs the status code and routes the response,
 * sending successful ones to parseResponse. parseResponse checks the body metadata before it
 * replaces the stored list. Any throwable along the way becomes a result through handleException,
 * so callers get a RetrievalResult rather than an exception.
 */
package app.vpn.whitelist

import analytics.AnalyticsLogger
import api.BaseApiService
import api.RequestResult
import api.RetryingRequestExecutor
import api.StatusCodeRanges
import api.ResponseUtilsKt.parseBodyToMap
import api.ResponseUtilsKt.parseMetadata
import api.ResponseUtilsKt.withRetryOnConnectionFailure
import app.di2.AndroidSdkVersionProvider
import app.preferences.PreferenceRepository
import javax.inject.Inject
import json.JsonUtils.getMap
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import result.RetrievalResult
import timber.log.Timber

/**
 * Implementing the function type lets callers run the task as task(), which calls invoke.
 */
class VpnWhitelistTask @Inject constructor(
    private val httpClient: OkHttpClient,
    private val urlProvider: VpnWhitelistRepository,
    private val failsafeCallProvider: RetryingRequestExecutor,
    private val androidSdkVersionProvider: AndroidSdkVersionProvider,
    private val preferenceRepository: PreferenceRepository,
    private val analyticsProxy: AnalyticsLogger,
) : BaseApiService(preferenceRepository), () -> RetrievalResult<RequestResult, RequestResult> {

    override fun invoke(): RetrievalResult<RequestResult, RequestResult> {
        return try {
            val requestBuilder = Request.Builder()
            with(requestBuilder) {
                url(urlProvider.request)
                // Headers must be added before build, because the built OkHttp Request is
                // immutable.
                addDefaultAuthHeader(this)
                get()
            }
            val request = requestBuilder.build()
            executeRequest(request)
        } catch (exception: Throwable) {
            // This also catches throws from parseResponse, such as a failed list cast.
            handleException("VpnWhitelist", exception)
        }
    }

    fun executeRequest(request: Request): RetrievalResult<RequestResult, RequestResult> {
        // The failsafe call provider is only used where the SDK version supports it
        val httpResponse: Response =
            if (androidSdkVersionProvider.isAtLeastO) {
                // On Android O or later, the request goes through the retrying executor, and the
                // call it returns is then executed.
                failsafeCallProvider.execute(request).execute()
            } else {
                // Older devices use a client built from httpClient that retries on connection
                // failure.
                withRetryOnConnectionFailure(httpClient)
                    .newCall(request)
                    .execute()
            }
        // use closes the response after routing, so the body must be read inside this block.
        return httpResponse.use { response ->
            analyticsProxy.logEventWithParams(
                "ce_vpn_whitelist_api",
                Pair("response_code", response.code.toString()),
            )
            when {
                response.isSuccessful -> parseResponse(response)
                // Non-success codes in the client error range go to handleClientError, and all
                // other non-success codes go to handleServerFailure.
                response.code in StatusCodeRanges.clientErrorCodes ->
                    RetrievalResult.RequestOutcome(
                        handleClientError(
                            null,
                            "n/a",
                            "VpnWhitelist",
                            response,
                        ),
                    )
                else ->
                    RetrievalResult.RequestOutcome(
                        handleServerFailure(
                            null,
                            "n/a",
                            "VpnWhitelist",
                            response,
                        ),
                    )
            }
        }
    }

    fun parseResponse(response: Response): RetrievalResult<RequestResult, RequestResult> {
        val bodyMap = parseBodyToMap(response.body)
        val metadata = parseMetadata(bodyMap)
        return when {
            metadata.isSuccess() -> {
                // The list is cleared before the records are read, so a missing result or records
                // map leaves the stored list empty.
                preferenceRepository.clearVpnAppWhitelist()
                val resultsMap = getMap("result", bodyMap)
                val recordsMap = resultsMap?.let { getMap("records", it) }
                recordsMap?.let {
                    // A missing or non-list value makes this cast throw after the clear, and
                    // invoke's catch turns that into the returned result.
                    val vpnBypassAppIds = it["vpn_bypass_app_ids"] as List<*>
                    // Each element is stored through toString, so a JSON number 42 is saved as
                    // "42".
                    vpnBypassAppIds.forEach { appId ->
                        preferenceRepository.addVpnAppWhitelist(appId.toString())
                    }
                }
                Timber.i("Successfully called %s, url: '%s'", "VpnWhitelist", response.request.url)
                RetrievalResult.RetrievalSuccess(RequestResult.SUCCESSFUL)
            }
            else -> {
                analyticsProxy.logEvent("ce_vpn_whitelist_bad_response")
                RetrievalResult.RequestOutcome(
                    handleBadResponse(
                        "VpnWhitelist",
                        "n/a",
                        metadata,
                    ),
                )
            }
        }
    }
}
