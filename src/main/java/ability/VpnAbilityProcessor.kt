package ability

import app.monitor.MonitorState
import app.network2.NetworkState
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.timestamp.Timestamp
import app.di2.ForegroundAppResolver
import logging.Logger
import result.RetrievalResult
import util.currentTimestamp
import vpn.VpnServiceClient
import vpnstate.VpnStatus

// if vpn permission isn't granted then
// get permission

class VpnAbilityProcessor
constructor(
    private val vpnAbilityDetector: VpnAbilityDetector,
    private val vpnAbilityRequestor: VpnAbilityRequestor,
    private val topAppDetector: ForegroundAppResolver,
    private val networkState: NetworkState,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val preferenceRepository: PreferenceRepository,
    private val vpnServiceClient: VpnServiceClient
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        // Whether the VPN requirement is already met for the current network state
        val detectorNetworkState = vpnAbilityDetector.networkState
        // A missing preference counts as not requiring a VPN.
        val needsVpn: Boolean = vpnAbilityDetector.userPreferenceRepositoryProvider.getUserPreferenceRepository()
            .userDefault({ it.needsVpn }, { false })
        val hasVpn =
            if (needsVpn) {
                // With a VPN required, the requirement counts as met when a VPN is enabled or
                // active and a network exists, or otherwise when no VPN is active at all.
                if ((vpnAbilityDetector.vpnStatusProvider.isVpnEnabled() || detectorNetworkState.isVpnActive()) &&
                    synchronized(detectorNetworkState) { detectorNetworkState.activeNetwork != null }
                ) {
                    true
                } else {
                    !detectorNetworkState.isVpnActive()
                }
            } else {
                // Without the requirement, it counts as met only when there is no active network.
                synchronized(detectorNetworkState) { detectorNetworkState.activeNetwork == null }
            }

        if (hasVpn) {
            // Zeroing the check time lets the next failure request permission at once. The write
            // is skipped when the value is already zero or less.
            if (preferenceRepository.lastVpnCheckTime().isPositive()) {
                preferenceRepository.setLastVpnCheckTime(Timestamp.ZERO)
            }
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }

        // With inverted logic, connectivity is never read, so isNetworkConnected stays false and
        // the request branch always runs.
        val isInvertedLogic: Boolean = userPreferenceRepositoryProvider.getUserPreferenceRepository()
            .userDefault({ it.isInvertedLogic }, { false })

        var isNetworkConnected = false
        if (!isInvertedLogic) {
            synchronized(networkState) {
                isNetworkConnected = networkState.activeNetwork != null
            }
        }

        // When a network is up but the requirement is unmet, a started VPN service is stopped
        // instead of asking for permission.
        if (isNetworkConnected) {
            if (vpnServiceClient.getVpnStatus() == VpnStatus.STARTED) {
                Logger.info("Calling vpnServiceClient.requestStopService() - VpnAbilityProcessor")
                vpnServiceClient.requestStopService()
            }
        } else {
            val topActivity = topAppDetector.topActivityName().className
            val topPackageName = topAppDetector.getForegroundPackageName()

            // Nothing to request while a VPN screen and our own or an excluded app are in front
            if ((topActivity.contains("CEEnableVPNActivity")
                    || topActivity.contains("CEGetVPNPermissionActivity")
                    || topActivity.contains("vpndialog"))
                && (topPackageName.contains("com.obridex.androidservice")
                    || topPackageName.contains("vpndialog")
                    || topPackageName.contains("com.samsung.android.app.smartcapture")
                    || topPackageName.isBlank())
            ) {
            } else {
                val now = currentTimestamp(preferenceRepository)
                // Requests are throttled to one per 2 seconds. For example, after a check at 10000
                // ms nothing is sent until now passes 12000 ms.
                if (preferenceRepository.lastVpnCheckTime().plusMillis(2000L) < now) {
                    vpnAbilityRequestor.requestVpnPermission(null)
                    preferenceRepository.setLastVpnCheckTime(currentTimestamp(preferenceRepository))
                }
            }
        }
        // Every path past the met check reports failure, even after stopping the service or
        // sending a request.
        return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.VPN_NOT_ACTIVE)
    }
}
