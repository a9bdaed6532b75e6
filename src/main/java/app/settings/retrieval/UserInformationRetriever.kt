/*
 * Fetches the account profile for one user and copies it into that user's preference repository.
 * invoke builds an authenticated GET for the username-specific URL, and executeRequest sends it.
 * executeRequest logs the status code, then routes 2xx responses to processUserInfoResponse and
 * the rest to the inherited client-error or server-failure handlers. processUserInfoResponse reads
 * result.records from the body, stores email and id encrypted, and stores status, services,
 * upgrade path and name as plain values. Unlike the filter retriever, a failed metadata check
 * leaves stored values untouched. A malformed required field throws out to the runCatching in
 * invoke.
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
class UserInformationRetriever @Inject constructor(
    preferenceRepository: PreferenceRepository,
    val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    val httpClient: OkHttpClient,
    val urlProvider: UserInfoUrlProvider,
    val failsafeCallProvider: RetryingRequestExecutor,
    val androidSdkVersionProvider: AndroidSdkVersionProvider,
    val analyticsProxy: AnalyticsLogger
) : BaseApiService(
    preferenceRepository
),
    (AuthenticationCredentials) -> RetrievalResult<RequestResult, AuthenticationCredentials> {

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
            handleException("UserInformationRetriever", exception)
        }
    }

    @Throws(IOException::class)
    fun executeRequest(
        request: Request,
        credentials: AuthenticationCredentials
    ): RetrievalResult<RequestResult, AuthenticationCredentials> {
        // At Android O or later the request goes through the retrying executor, otherwise through
        // the client returned by withRetryOnConnectionFailure. An IOException from either path is
        // caught in invoke.
        val response: Response = if (androidSdkVersionProvider.isAtLeastO) {
            failsafeCallProvider.execute(request).execute()
        } else {
            withRetryOnConnectionFailure(httpClient).newCall(request).execute()
        }

        // use closes the response once the branch below returns, so processUserInfoResponse must
        // read the body inside this block.
        response.use { resp ->

            val statusCode = resp.code
            Pair("response_code", "$statusCode").let {
                analyticsProxy.logEventWithParams("ce_user_information_api", it)
            }

            // isSuccessful covers 200 to 299 and is checked first. Any other code that is not in
            // clientErrorCodes is passed to the server-failure handler.
            return when {
                resp.isSuccessful -> processUserInfoResponse(resp, credentials)
                statusCode in StatusCodeRanges.clientErrorCodes -> RequestOutcome(
                    handleClientError(null, credentials.username, "UserInformationRetriever", resp)
                )
                else -> RequestOutcome(
                    handleServerFailure(null, credentials.username, "UserInformationRetriever", resp)
                )
            }
        }
    }

    fun processUserInfoResponse(
        response: Response,
        credentials: AuthenticationCredentials
    ): RetrievalResult<RequestResult, AuthenticationCredentials> {
        // The nested let calls pass the username through unchanged, and the repository is looked
        // up per username.
        val preferences = credentials.username.let {
            it.let { userNameToEncrypt ->
                userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(userNameToEncrypt)
            }
        }
        val parsedResponse = parseBodyToMap(response.body)
        val uamApiResponse = parseMetadata(parsedResponse)
        // Only success metadata leads to writes. A missing result or records map still returns
        // success with nothing stored.
        return when {
            uamApiResponse.isSuccess -> {
                val result = getMap("result", parsedResponse)
                val records = result?.let { getMap("records", it) }
                if (records != null) {
                    // These casts are unguarded: a missing or non-string email, id or status
                    // throws, and the exception leaves through executeRequest to handleException
                    // in invoke. Writes already made stay stored; for example, the email is kept
                    // when id then fails.
                    preferences.setEncryptedString(
                        "encryptedEmail",
                        records["email"] as String
                    )
                    preferences.setEncryptedString(
                        "encryptedUserId",
                        records["id"] as String
                    )
                    preferences.setString(
                        "serviceStatus",
                        records["status"] as String
                    )

                    (records["services"] as List<String>?)?.let {
                        // The old set is removed and rebuilt only when services is present. A
                        // missing or null list keeps the previous set, while an empty list leaves
                        // it cleared.
                        preferences.remove("servicesList")
                        for (service in it) {
                            preferences.addToStringSet("servicesList", service)
                        }
                    }
                    // as? falls back to an empty string when upgrade_path is missing or not a
                    // string, so this field never throws.
                    preferences.setString(
                        "memberUpgradePath",
                        records["upgrade_path"] as? String ?: ""
                    )
                }

                if (records != null) {
                    // The name fields are written only when a name map exists. Inside that map,
                    // firstName and lastName are required strings, and a missing one throws like
                    // the fields above.
                    val name = getMap("name", records)
                    if (name != null) {
                        preferences.setString(
                            "firstName",
                            name["firstName"] as String
                        )
                        preferences.setString(
                            "lastName",
                            name["lastName"] as String
                        )
                    }
                }
                Logger.info(
                    message = "Successfully called %s, url: '%s'",
                    "UserInformationRetriever",
                    response.request.url
                )
                RetrievalSuccess(credentials)
            }

            else -> {
                // The failure path logs a bad-response event and leaves previously stored profile
                // values as they were.
                analyticsProxy.logEvent("ce_user_information_api_bad_response")
                RequestOutcome(
                    handleBadResponse(
                        "UserInformationRetriever",
                        credentials.username,
                        uamApiResponse
                    )
                )
            }
        }
    }
}
