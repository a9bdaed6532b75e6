package app.auth

import api.RequestResult
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.settings.retrieval.FilterServiceRetriever
import app.settings.retrieval.UserInformationRetriever
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import javax.inject.Inject
import logging.Logger
import result.RetrievalResult

/**
 * Signs a user in, and refreshes a signed-in user's account: basic authentication gives the
 * user's key and secret, with which the user information and the filter settings are fetched and
 * stored. Only when all three succeed are the username, password, key and secret stored and the
 * user marked signed in. The first failing step ends the run with its outcome as an AccountStatus.
 */
class CommonAuthenticator @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val basicAuthenticator: BasicAuthenticator,
    private val userInformationRetriever: UserInformationRetriever,
    private val filterServiceRetriever: FilterServiceRetriever,
) {

    suspend operator fun invoke(credentials: AuthenticationCredentials) = authenticate(credentials)

    suspend fun authenticate(
        credentials: AuthenticationCredentials
    ): RetrievalResult<AccountStatus, AuthenticationCredentials> {
        var current = credentials
        val steps = listOf<(AuthenticationCredentials) -> RetrievalResult<RequestResult, AuthenticationCredentials>>(
            basicAuthenticator, userInformationRetriever, filterServiceRetriever)
        for (step in steps) {
            when (val result = step(current)) {
                is RetrievalResult.RetrievalSuccess -> current = result.value
                is RetrievalResult.RequestOutcome -> {
                    Logger.warn("Authentication of '%s' failed: %s", credentials.username, result.value)
                    return RetrievalResult.RequestOutcome(accountStatusOf(result.value))
                }
            }
        }
        storeSignedIn(current)
        return RetrievalResult.RetrievalSuccess(current)
    }

    private fun storeSignedIn(credentials: AuthenticationCredentials) {
        userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(credentials.username).run {
            setEncryptedString("encryptedUserKey", credentials.userKey ?: "")
            setEncryptedString("encryptedUserSecret", credentials.userSecret ?: "")
        }
        preferenceRepository.setUser(credentials.username)
        preferenceRepository.setTextPassword(credentials.password)
        preferenceRepository.setHasAuthenticationError(false)
        preferenceRepository.setSignedIn(true)
        preferenceRepository.setLastSignedInMillis(preferenceRepository.currentTimestamp())
    }

    private fun accountStatusOf(requestResult: RequestResult): AccountStatus = when (requestResult) {
        RequestResult.UNAUTHORIZED -> AccountStatus.INVALID_CREDENTIALS
        RequestResult.INVALID_INPUT -> AccountStatus.ILLEGAL_INPUT
        RequestResult.IO_EXCEPTION -> AccountStatus.CONNECTION_PROBLEM
        RequestResult.SUCCESSFUL,
        RequestResult.FAILED,
        RequestResult.NON_AUTH_HTTP_CLIENT_ERROR,
        RequestResult.BAD_RESPONSE_CONTENT -> AccountStatus.SERVICE_FAILURE
    }
}
