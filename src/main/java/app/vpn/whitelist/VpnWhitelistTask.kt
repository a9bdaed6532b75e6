package app.vpn.whitelist

import analytics.AnalyticsLogger
import api.BaseApiService
import api.RequestResult
import api.RetryingRequestExecutor
import api.StatusCodeRanges
import api.parseBodyToMap
import api.parseMetadata
import api.withRetryOnConnectionFailure
import app.di2.AndroidSdkVersionProvider
import app.preferences.PreferenceRepository
import g9.u_2
import g9.w_2
import g9.z_2
import t1.RetrievalResult
import util.getMap

class VpnWhitelistTask(
    private val httpClient: u_2,
    private val urlProvider: UrlProvider,
    private val failsafeCallProvider: RetryingRequestExecutor,
    private val androidSdkVersionProvider: AndroidSdkVersionProvider,
    private val preferenceRepository: PreferenceRepository,
    private val analyticsProxy: AnalyticsLogger,
) : BaseApiService(preferenceRepository), () -> RetrievalResult<RequestResult, RequestResult> {

    override fun invoke(): RetrievalResult<RequestResult, RequestResult> {
        // Catching Throwable turns any failure, including request building and body parsing, into
        // a result instead of an exception.
        return try {
            val requestBuilder = w_2.a_2()
            with(requestBuilder) {
                g(urlProvider.url())
                addDefaultAuthHeader()
                b()
            }
            val request = w_2(requestBuilder)
            executeRequest(request)
        } catch (exception: Throwable) {
            handleException(responseLabel = "VpnWhitelist", exception)
        }
    }

    fun executeRequest(request: w_2): RetrievalResult<RequestResult, RequestResult> {
        // The failsafe call provider is only used where the SDK version supports it
        val httpResponse: z_2 =
            if (androidSdkVersionProvider.supported()) {
                failsafeCallProvider.execute(request).a()
            } else {
                httpClient.withRetryOnConnectionFailure()
                    .a(request)
                    .c()
            }
        // The response code is logged for every response before branching, and use closes the
        // response on all paths.
        return httpResponse.use { response ->
            analyticsProxy.logEventWithParams(
                "ce_vpn_whitelist_api",
                Pair("response_code", response.r.toString()),
            )
            when {
                response.D -> parseResponse(response)
                // Any response that is neither successful nor a client error is handled as a
                // server failure.
                response.r in StatusCodeRanges.clientErrorRange ->
                    RetrievalResult.RetrievalOutcome(
                        requestResult =
                        handleClientError(
                            numRetries = null,
                            requestMethod = "n/a",
                            responseLabel = "VpnWhitelist",
                            response,
                        ),
                    )
                else ->
                    RetrievalResult.RetrievalOutcome(
                        requestResult =
                        handleServerFailure(
                            numRetries = null,
                            requestMethod = "n/a",
                            responseLabel = "VpnWhitelist",
                            response,
                        ),
                    )
            }
        }
    }

    fun parseResponse(response: z_2): RetrievalResult<RequestResult, RequestResult> {
        val bodyMap = parseBodyToMap(response.u)
        val metadata = parseMetadata(bodyMap)
        return when {
            metadata.isSuccess() -> {
                // A successful response replaces the stored list, so it is cleared first; if
                // "result" or "records" is missing, the list stays empty.
                preferenceRepository.clearVpnBypassAppIds()
                val resultsMap = getMap("result", bodyMap)
                val recordsMap = resultsMap?.let { getMap("records", it) }
                recordsMap?.let {
                    // A missing or non-list value makes this cast throw, which reaches the catch
                    // in invoke after the ids were already cleared.
                    val vpnBypassAppIds = it["vpn_bypass_app_ids"] as List<*>
                    // Each element is stored via toString, so a null entry is stored as "null" and
                    // duplicates are added as given.
                    vpnBypassAppIds.forEach { appId ->
                        preferenceRepository.addVpnBypassAppId(appId.toString())
                    }
                }
                da.a_2.a.j("Successfully called %s, url: '%s'", "VpnWhitelist", response.o.a)
                RetrievalResult.RetrievalSuccess(RequestResult.SUCCESSFUL)
            }
            else -> {
                // Stored bypass ids are left unchanged when metadata reports failure.
                analyticsProxy.logEvent("ce_vpn_whitelist_bad_response")
                RetrievalResult.RetrievalOutcome<RequestResult, RequestResult>(
                    requestResult =
                    handleBadResponse(
                        responseLabel = "VpnWhitelist",
                        requestMethod = "n/a",
                        metadata,
                    ),
                )
            }
        }
    }
}
