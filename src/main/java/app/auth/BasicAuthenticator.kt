package app.auth

import api.BaseApiService
import api.RequestResult
import api.RetryingRequestExecutor
import api.StatusCodeRanges
import api.ResponseUtilsKt.parseBodyToMap
import api.ResponseUtilsKt.parseMetadata
import api.ResponseUtilsKt.withRetryOnConnectionFailure
import analytics.AnalyticsLogger
import app.di2.AndroidSdkVersionProvider
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.preferences.PreferenceRepository
import result.RetrievalResult
import json.JsonUtils
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import javax.inject.Inject
import org.json.JSONObject

/**
 * Handles user authentication with the server via a POST request.
 *
 * This class validates provided credentials, sends an authentication request to the server,
 * processes the response, and returns a `RetrievalResult` based on the outcome.
 */
class BasicAuthenticator @Inject constructor(
    preferenceRepository: PreferenceRepository,
    private val httpClient: OkHttpClient,
    private val urlProvider: BasicAuthUrlProvider,
    private val failsafeCallProvider: RetryingRequestExecutor,
    private val androidSdkVersionProvider: AndroidSdkVersionProvider,
    private val analyticsProxy: AnalyticsLogger
) : BaseApiService(preferenceRepository),
    (AuthenticationCredentials) -> RetrievalResult<RequestResult, AuthenticationCredentials> {

    override fun invoke(inputCreds: AuthenticationCredentials): RetrievalResult<RequestResult, AuthenticationCredentials> {
        // Any exception while building, sending or parsing, including a failed key or secret cast,
        // is turned into the handleException result.
        return runCatching {
            // This return leaves invoke from inside the inline lambda, so INVALID_INPUT is
            // returned directly and no request is sent.
            if (inputCreds.username.isBlank() or inputCreds.password.isBlank()) {
                return RetrievalResult.RequestOutcome(RequestResult.INVALID_INPUT)
            }
            executeRequest(buildRequest(inputCreds), inputCreds)
        }.getOrElse { exception -> handleException("CE_Basic_Authentication_POST", exception) }
    }

    /**
     * Constructs the request body and request
     * @param credentials The user-provided credentials which are used to authenticate the app.
     * @return The constructed API request.
     */
    fun buildRequest(credentials: AuthenticationCredentials): Request {
        // Only the password goes in the body. The username is carried in the URL path.
        val jsonString = JSONObject().put("password", credentials.password).toString()

        return Request.Builder().apply {
            val baseUrl = urlProvider.request
            val urlBuilder = baseUrl.newBuilder()
            // Put the username into the "{username}" placeholder segment
            baseUrl.pathSegments.forEachIndexed { index, segment ->
                if (segment == "{username}") {
                    // Indices from baseUrl match the builder because no segments are added or
                    // removed. Without a "{username}" segment the URL is used unchanged.
                    urlBuilder.setPathSegment(index, credentials.username)
                }
            }
            url(urlBuilder.build())

            addDefaultAuthHeader(this)
            post(jsonString.toRequestBody(JSON_MEDIA_TYPE))
        }.build()
    }

    /**
     * Sends the authentication request and processes the response.
     *
     * @param request The constructed HTTP request.
     * @param credentials The user provided credentials.
     * @return A [RetrievalResult] indicating success or failure.
     */
    fun executeRequest(request: Request, credentials: AuthenticationCredentials): RetrievalResult<RequestResult, AuthenticationCredentials> {
        // Supported SDK versions use the retrying executor. Others retry only on connection
        // failure.
        val response = if (androidSdkVersionProvider.isAtLeastO) {
            val call = failsafeCallProvider.execute(request)
            call.execute()
        } else {
            withRetryOnConnectionFailure(httpClient).newCall(request).execute()
        }
        // The response is closed after the branch runs, so parsing must finish inside this block.
        return response.use {
            val code = it.code
            // Every response code is logged, including failures, before the status is checked.
            analyticsProxy.logEventWithParams("ce_basic_authentication_api", "response_code" to code.toString())
            if (it.isSuccessful) {
                parseResponse(it, credentials)
            } else if (it.code in StatusCodeRanges.clientErrorCodes) {
                RetrievalResult.RequestOutcome(handleClientError(null, credentials.username, "CE_Basic_Authentication_POST", it))
            } else {
                RetrievalResult.RequestOutcome(handleServerFailure(null, credentials.username, "CE_Basic_Authentication_POST", it))
            }
        }
    }

    /**
     * Parses the response and extracts authentication credentials.
     *
     * @param response The API response containing authentication data.
     * @param credentials The user provided credentials.
     * @return A [RetrievalResult.RetrievalSuccess] wrapping an [AuthenticationCredentials] on success, or [RetrievalResult.RequestOutcome] otherwise.
     */
    fun parseResponse(response: Response, credentials: AuthenticationCredentials): RetrievalResult<RequestResult, AuthenticationCredentials> {
        val root = parseBodyToMap(response.body)
        val result = JsonUtils.getMap("result", root)
        // If result, records or basicAuthentication is missing, the call fails with the body's
        // metadata instead.
        val records = result?.let { JsonUtils.getMap("records", it) }
        val basicAuth = records?.let { JsonUtils.getMap("basicAuthentication", it) }

        val credentialsWithAuth = basicAuth?.let {
            // A missing or non-string key or secret throws here. When this is reached through
            // invoke, that becomes an exception result.
            val authKey = it["key"] as String
            val authSecret = it["secret"] as String
            // The username and password are kept; only key and secret are added.
            credentials.copy(userKey = authKey, userSecret = authSecret)
        }

        return if (credentialsWithAuth != null) {
            Logger.instance.info("Successfully called %s, username: '%s'", "CE_Basic_Authentication_POST", credentials.username)
            RetrievalResult.RetrievalSuccess(credentialsWithAuth)
        } else {
            val metadata = parseMetadata(root)
            RetrievalResult.RequestOutcome(handleBadResponse("CE_Basic_Authentication_POST", credentials.username, metadata))
        }
    }
}
