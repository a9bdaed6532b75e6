package app.blocklist

import api.BaseApiService
import api.RequestResult
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import com.obridex.androidservice.filter.BlockAllowListRepository
import javax.inject.Inject
import javax.inject.Singleton
import logging.Logger
import okhttp3.Request
import result.RetrievalResult

/**
 * Brings the local block/allow database up to date: the user's list and the global list are each
 * asked for the changes since the version stored locally, and each delta that arrives is applied.
 * The database must already be set up for the user (BlockAllowListRepository.initializeDatabaseForUser).
 * A list that can't be fetched is logged and left as it is.
 */
@Singleton
class BlockAllowListSynchronizer @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val blockAllowListRepository: BlockAllowListRepository,
    private val userBlockAllowListRetriever: UserBlockAllowListRetriever,
    private val globalBlockAllowListRetriever: GlobalBlockAllowListRetriever,
    private val globalUrlProvider: GlobalUrlProvider,
) {

    suspend fun syncLists(username: String) {
        val versions = blockAllowListRepository.getVersionSnapshot()
        Logger.info("Syncing block/allow lists for '%s' from %s", username, versions)

        val credentials = credentialsFor(username)
        val userDelta = fetch(userBlockAllowListRetriever, "UserBlockAllowListRetriever") {
            userBlockAllowListRetriever.fetchBlockAllowList(
                userBlockAllowListRetriever.buildRequest(credentials, versions.userVersion), credentials)
        }
        userDelta?.let { blockAllowListRepository.applyDelta(it, false) }

        val globalDelta = fetch(globalBlockAllowListRetriever, "GlobalBlockAllowListRetriever") {
            globalBlockAllowListRetriever.fetchBlockAllowList(globalRequest(versions.globalVersion))
        }
        globalDelta?.let { blockAllowListRepository.applyDelta(it, true) }
    }

    /** The global list's URL with the local version appended, sent with the app's own header. */
    private fun globalRequest(currentVersion: Int): Request {
        val url = globalUrlProvider.request.newBuilder()
            .addPathSegment(currentVersion.toString())
            .build()
        return Request.Builder()
            .url(url)
            .apply { BaseApiService.addDefaultAuthHeader(this) }
            .get()
            .build()
    }

    private fun credentialsFor(username: String): AuthenticationCredentials {
        val userPreferences = userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(username)
        return AuthenticationCredentials(
            username,
            preferenceRepository.textPassword,
            userPreferences.getDecryptedString("encryptedUserKey") {},
            userPreferences.getDecryptedString("encryptedUserSecret") {})
    }

    /** The delta, or null after logging why there is none; a thrown exception goes to handleException. */
    private inline fun fetch(
        service: BaseApiService,
        requestName: String,
        request: () -> RetrievalResult<RequestResult, BlockAllowListDelta>,
    ): BlockAllowListDelta? {
        val result = runCatching(request).getOrElse { service.handleException(requestName, it) }
        return when (result) {
            is RetrievalResult.RetrievalSuccess -> result.value
            is RetrievalResult.RequestOutcome -> {
                Logger.warn("%s: no list update, %s", requestName, result.value)
                null
            }
        }
    }
}
