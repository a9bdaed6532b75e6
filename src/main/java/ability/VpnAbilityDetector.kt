package ability

import app.network2.NetworkState
import app.preferences.UserPreferenceRepositoryProvider
import javax.inject.Inject
import vpn.VpnServiceClient

/**
 * What VpnAbilityProcessor reads to decide whether the VPN requirement is met: the network state
 * the callbacks keep, the signed-in user's settings and the VPN service's own status.
 */
class VpnAbilityDetector @Inject constructor(
    @JvmField val networkState: NetworkState,
    @JvmField val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    @JvmField val vpnStatusProvider: VpnServiceClient,
)
