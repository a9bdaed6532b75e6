package ability

import app.network2.NetworkState
import app.preferences.UserPreferenceRepositoryProvider
import javax.inject.Inject

/**
 * Private DNS sends the device's lookups past the filtering VPN, so it matters only to a user
 * whose DNS filtering is set up.
 */
class PrivateDnsAbilityDetector @Inject constructor(
    private val networkState: NetworkState,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
) {
    fun isPrivateDnsBlockingFiltering(): Boolean {
        val privateDnsActive = synchronized(networkState) { networkState.privateDnsActive }
        if (!privateDnsActive) return false
        val userPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository()
        return userPreferences.present && userPreferences.value.isDnsFilterDohUrlValid
    }
}
