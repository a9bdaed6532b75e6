package app.auth

import api.BaseApiService
import api.RequestResult
import api.RetryingRequestExecutor
import api.StatusCodeRanges
import api.parseBodyToMap
import api.parseMetadata
import api.withRetryOnConnectionFailure
import analytics.AnalyticsLogger
import app.di2.AndroidSdkVersionProvider
import app.logging.Logger
import app.network.ContentFactory
import app.network.HttpClient
import app.network.HttpRequest
import app.network.HttpRequestBuilder
import app.network.HttpResponse
import app.preferences.PreferenceRepository
import app.retrieval.RetrievalResult
import util.json.JsonUtils
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import org.json.JSONObject

/**
 * Handles user authentication with the server via a POST request.
 *
 * This class validates provided credentials, sends an authentication request to the server,
 * processes the response, and returns a `RetrievalResult` based on the outcome.
 */
internal class BasicAuthenticator(
    preferenceRepository: PreferenceRepository,
    private val httpClient: HttpClient,
    private val urlProvider: injectRequestPrivateDnsDisablementActivity,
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
                return RetrievalResult.Failure(RequestResult.INVALID_INPUT)
            }
            executeRequest(buildRequest(inputCreds), inputCreds)
        }.getOrElse { exception -> handleException("CE_Basic_Authentication_POST", exception) }
    }

    /**
     * Constructs the request body and request
     * @param credentials The user-provided credentials which are used to authenticate the app.
     * @return The constructed API request.
     */
    fun buildRequest(credentials: AuthenticationCredentials): HttpRequest {
        // Only the password goes in the body. The username is carried in the URL path.
        val jsonString = JSONObject().put("password", credentials.password).toString()

        return HttpRequestBuilder().apply {
            val baseUrl = urlProvider.provideUrl()
            val urlBuilder = baseUrl.newBuilder()
            // Put the username into the "{username}" placeholder segment
            baseUrl.pathSegments.forEachIndexed { index, segment ->
                if (segment == "{username}") {
                    // Indices from baseUrl match the builder because no segments are added or
                    // removed. Without a "{username}" segment the URL is used unchanged.
                    urlBuilder.setPathSegment(credentials.username, index)
                }
            }
            url(urlBuilder.build())

            addDefaultAuthHeader()
            body(ContentFactory.create(jsonString, JSON_MEDIA_TYPE))
        }.build()
    }

    /**
     * Sends the authentication request and processes the response.
     *
     * @param request The constructed HTTP request.
     * @param credentials The user provided credentials.
     * @return A [RetrievalResult] indicating success or failure.
     */
    fun executeRequest(request: HttpRequest, credentials: AuthenticationCredentials): RetrievalResult<RequestResult, AuthenticationCredentials> {
        // Supported SDK versions use the retrying executor. Others retry only on connection
        // failure.
        val response = if (androidSdkVersionProvider.isSupported) {
            val call = failsafeCallProvider.execute(request)
            call.awaitResponse()
        } else {
            httpClient.withRetryOnConnectionFailure().send(request).receive()
        }
        // The response is closed after the branch runs, so parsing must finish inside this block.
        return response.use {
            val code = it.code
            // Every response code is logged, including failures, before the status is checked.
            analyticsProxy.logEvent("ce_basic_authentication_api", "response_code" to code.toString())
            if (it.isSuccessful) {
                parseResponse(it, credentials)
            } else if (it.code in StatusCodeRanges.CLIENT_ERRORS) {
                RetrievalResult.Failure(handleClientErrorResponse(null, credentials.username, "CE_Basic_Authentication_POST", it))
            } else {
                RetrievalResult.Failure(handleErrorResponse(null, credentials.username, "CE_Basic_Authentication_POST", it))
            }
        }
    }

    /**
     * Parses the response and extracts authentication credentials.
     *
     * @param response The API response containing authentication data.
     * @param credentials The user provided credentials.
     * @return A [RetrievalResult.Success] wrapping an [AuthenticationCredentials] on success, or [RetrievalResult.Failure] otherwise.
     */
    fun parseResponse(response: HttpResponse, credentials: AuthenticationCredentials): RetrievalResult<RequestResult, AuthenticationCredentials> {
        val root = response.body.parseBodyToMap()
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
            credentials.copy(key = authKey, secret = authSecret)
        }

        return if (credentialsWithAuth != null) {
            Logger.instance.info("Successfully called %s, username: '%s'", "CE_Basic_Authentication_POST", credentials.username)
            RetrievalResult.Success(credentialsWithAuth)
        } else {
            val metadata = root.parseMetadata()
            RetrievalResult.Failure(handleBadResponse("CE_Basic_Authentication_POST", credentials.username, metadata))
        }
    }
}
