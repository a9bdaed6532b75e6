package core

import app.preferences.UserPreferenceRepositoryProvider
import javax.inject.Inject
import result.RetrievalResult

/**
 * The monitored feature of the signed-in account: whether its Screen Accountability service is
 * enabled. AppMonitor keeps running while it is; otherwise it goes by the account flags in
 * MonitorState.
 */
class FeatureProvider @Inject constructor(
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
) {
    /** The flag of the signed-in user; a failure (Unit) when nobody is signed in. */
    fun currentValue(): RetrievalResult<Unit, Boolean> {
        val userPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository()
        return if (userPreferences.present) {
            RetrievalResult.RetrievalSuccess(userPreferences.value.isScreenAccountabilityEnabled)
        } else {
            RetrievalResult.RequestOutcome(Unit)
        }
    }
}
