/*
 * Fetches the DNS-over-HTTPS filter settings for one account and stores them in that user's
 * preferences. invoke builds an authenticated GET for the username-specific URL and hands it to
 * executeRequest. executeRequest sends the request, logs the status code and routes 2xx responses
 * to processFilterResponse and all others to the inherited client-error or server-failure
 * handlers. processFilterResponse checks the response metadata, calls applyDohSettings to write
 * the two DoH values, and clears both values when either step fails. Exceptions thrown anywhere in
 * this chain end up in handleException through the runCatching in invoke.
 */
package app.settings.retrieval

import api.BaseApiService
import api.RequestResult
import api.RetryingRequestExecutor
import api.StatusCodeRanges
import api.UsernameRequestProvider.UsernameUrlPlaceholders
import api.ResponseUtilsKt.parseBodyToMap
import api.ResponseUtilsKt.parseMetadata
import api.ResponseUtilsKt.withRetryOnConnectionFailure
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.preferences.UserPreferences
import analytics.AnalyticsLogger
import app.di2.AndroidSdkVersionProvider
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import json.JsonUtils.getMap
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import javax.inject.Inject
import result.RetrievalResult
import result.RetrievalResult.RequestOutcome
import result.RetrievalResult.RetrievalSuccess

/**
 * Implementing the function type lets the retriever be called directly, as retriever(credentials),
 * and passed wherever such a function is expected.
 */
class FilterServiceRetriever @Inject constructor(
    preferenceRepository: PreferenceRepository,
    val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    val httpClient: OkHttpClient,
    val urlProvider: FilterUrlProvider,
    val failsafeCallProvider: RetryingRequestExecutor,
    val androidSdkVersionProvider: AndroidSdkVersionProvider,
    val analyticsProxy: AnalyticsLogger,
) : BaseApiService(preferenceRepository), (AuthenticationCredentials) -> RetrievalResult<RequestResult, AuthenticationCredentials> {

    override fun invoke(credentials: AuthenticationCredentials): RetrievalResult<RequestResult, AuthenticationCredentials> {
        return runCatching {
            // runCatching is inline, so this return leaves invoke itself with INVALID_INPUT and no
            // request is sent.
            if (!hasCredentials(credentials)) return RequestOutcome(RequestResult.INVALID_INPUT)
            val request = Request.Builder()
                .url(
                    UsernameUrlPlaceholders.replaceUsernamePlaceholder(
                        urlProvider.request,
                        credentials.username
                    )
                )
                .apply { addAuthHeader(this, credentials) }
                .get()
                .build()
            executeRequest(request, credentials)
        }.getOrElse { exception ->
            handleException("FilterServiceRetriever", exception)
        }
    }

    @Throws(IOException::class)
    fun executeRequest(
        request: Request,
        credentials: AuthenticationCredentials
    ): RetrievalResult<RequestResult, AuthenticationCredentials> {
        // The transport depends on the platform level: at Android O or later the request goes
        // through the retrying executor, otherwise through the client returned by
        // withRetryOnConnectionFailure. An IOException from either path is caught by the
        // runCatching in invoke.
        val response: Response = if (androidSdkVersionProvider.isAtLeastO) {
            failsafeCallProvider.execute(request).execute()
        } else {
            withRetryOnConnectionFailure(httpClient).newCall(request).execute()
        }

        // use closes the response once the branch below returns, so processFilterResponse must
        // finish reading the body inside this block.
        response.use { resp ->
            val statusCode = resp.code

            // Every response, failures included, is logged with its status code before it is
            // classified.
            Pair("response_code", "$statusCode").let {
                analyticsProxy.logEventWithParams("ce_filter_settings_api", it)
            }
            // Branch order matters: isSuccessful covers 200 to 299 and is checked first, and any
            // other code that is not in clientErrorCodes falls through to the server-failure
            // handler.
            return when {
                resp.isSuccessful -> processFilterResponse(resp, credentials)
                statusCode in StatusCodeRanges.clientErrorCodes -> RequestOutcome(
                    handleClientError(null, credentials.username, "FilterServiceRetriever", resp)
                )
                else -> RequestOutcome(
                    handleServerFailure(null, credentials.username, "FilterServiceRetriever", resp)
                )
            }
        }
    }

    fun applyDohSettings(
        parsedResponse: Map<String, *>,
        userPreferences: UserPreferences
    ) {
        // A missing result or records map writes nothing and throws nothing, so the caller still
        // counts the response as applied. Each as String cast throws when its field is absent or
        // not a string. If over_https_url is stored and clean_browsing_level then fails, the first
        // write stays until the caller blanks it.
        val result = getMap("result", parsedResponse)
        val records = result?.let { getMap("records", it) }
        if (records != null) {
            userPreferences.setString(
                "dohUrl",
                records["over_https_url"] as String
            )
            userPreferences.setString(
                "dnsFilterDescription",
                records["clean_browsing_level"] as String
            )
        }
    }

    fun processFilterResponse(
        response: Response,
        credentials: AuthenticationCredentials
    ): RetrievalResult<RequestResult, AuthenticationCredentials> {
        val userPreferences =
            userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(credentials.username)

        val parsedResponse = parseBodyToMap(response.body)
        val uamApiResponse = parseMetadata(parsedResponse)

        // && short-circuits, so applyDohSettings runs only when the metadata reports success. A
        // throw from it becomes false here instead of escaping to invoke.
        val success = uamApiResponse.isSuccess &&
                runCatching { applyDohSettings(parsedResponse, userPreferences) }.isSuccess

        return if (success) {
            Logger.info("Successfully called %s, url: '%s'", "FilterServiceRetriever", response.request.url)
            RetrievalSuccess(credentials)
        } else {
            // Blank out any stored DoH settings when the response can't be applied
            userPreferences.setString("dohUrl", "")
            userPreferences.setString("dnsFilterDescription", "")
            // A failed metadata check and a failed apply both land here and are reported the same
            // way.
            analyticsProxy.logEvent("ce_filter_settings_api_bad_response")
            RequestOutcome(handleBadResponse("FilterServiceRetriever", credentials.username, uamApiResponse))
        }
    }
}
