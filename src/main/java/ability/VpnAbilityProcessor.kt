package ability

import app.monitor.MonitorState
import app.network2.NetworkState
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.timestamp.Timestamp
import app.di2.ForegroundAppResolver
import clock.currentTimestamp
import javax.inject.Inject
import logging.Logger
import result.RetrievalResult
import vpn.VpnServiceClient
import status.VpnStatus

// if vpn permission isn't granted then
// get permission

class VpnAbilityProcessor
@Inject constructor(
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
        // A missing preference counts as not requiring a VPN. The VPN carries the DNS filter, so
        // it is needed by a user whose DNS filtering is set up.
        val needsVpn: Boolean = vpnAbilityDetector.userPreferenceRepositoryProvider.findUserPreferenceRepository()
            .let { if (it.present) it.value.isDnsFilterDohUrlValid else false }
        val hasVpn =
            if (needsVpn) {
                // With a VPN required, the requirement counts as met when our VPN is running or
                // active and a network exists, or otherwise when there is no active network (nothing
                // to filter).
                if ((vpnAbilityDetector.vpnStatusProvider.isVpnRunning() || detectorNetworkState.isVpnActive()) &&
                    synchronized(detectorNetworkState) { detectorNetworkState.activeNetwork != null }
                ) {
                    true
                } else {
                    synchronized(detectorNetworkState) { detectorNetworkState.activeNetwork == null }
                }
            } else {
                // Without the requirement, it counts as met while our VPN is not active.
                !detectorNetworkState.isVpnActive()
            }

        if (hasVpn) {
            // Zeroing the check time lets the next failure request permission at once. The write
            // is skipped when the value is already zero or less.
            if (preferenceRepository.getVpnPermissionRequestStartedMillis().isPositive()) {
                preferenceRepository.setVpnPermissionRequestStartedMillis(Timestamp.ZERO)
            }
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }

        // With inverted logic, connectivity is never read, so isNetworkConnected stays false and
        // the request branch always runs. The logic is inverted for a user who needs the VPN: the
        // VPN is asked for rather than stopped.
        val isInvertedLogic: Boolean = userPreferenceRepositoryProvider.findUserPreferenceRepository()
            .let { if (it.present) it.value.isDnsFilterDohUrlValid else false }

        var isNetworkConnected = false
        if (!isInvertedLogic) {
            synchronized(networkState) {
                isNetworkConnected = networkState.activeNetwork != null
            }
        }

        // When a network is up but the requirement is unmet, a started VPN service is stopped
        // instead of asking for permission.
        if (isNetworkConnected) {
            if (vpnServiceClient.getStatus() == VpnStatus.STARTED) {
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
                if (preferenceRepository.getVpnPermissionRequestStartedMillis().plusMillis(2000L) < now) {
                    vpnAbilityRequestor.requestVpnPermission(null)
                    preferenceRepository.setVpnPermissionRequestStartedMillis(currentTimestamp(preferenceRepository))
                }
            }
        }
        // Every path past the met check reports failure, even after stopping the service or
        // sending a request.
        return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.VPN_NOT_ACTIVE)
    }
}
