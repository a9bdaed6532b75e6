/*
 * Gets the VPN running, or sends the user to a screen about it, with the work done on the IO
 * dispatcher. If VpnService.prepare finds consent already granted, it restarts the VPN service and
 * records that permission was given. Otherwise it scans the networks for a non-cellular VPN whose
 * link is not the app's own. If one is found it opens the additional-VPN screen, throttled to once
 * a minute through lastVpnDetectedTime. If none is found it resets that throttle and opens the
 * enable-VPN screen.
 */
package ability

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import app.preferences.PreferenceRepository
import app.timestamp.Timestamp
import clock.currentTimestamp
import com.obridex.androidservice.CEAdditionalVPNDetectedActivity
import com.obridex.androidservice.CEEnableVPNActivity
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext
import logging.Logger
import util.isOwnVpnLink
import vpn.VpnServiceClient

class VpnAbilityRequestor
@Inject constructor(
    private val context: Context,
    private val preferenceRepository: PreferenceRepository,
    private val vpnServiceClient: VpnServiceClient,
) {
    // Held in memory for this instance only. ZERO means the next detection shows the notice
    // immediately.
    private var lastVpnDetectedTime = Timestamp.ZERO

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("NestedBlockDepth", "TooGenericExceptionCaught")
    suspend fun requestVpnPermission(intent: String?) {
        withContext(Dispatchers.IO) {
            // prepare returns null when this app already holds VPN consent. Otherwise it returns a
            // consent Intent, which here serves only as the check.
            val intent = VpnService.prepare(context)
            if (intent == null) {
                //  Call vpn services
                Logger.info("VpnAbilityRequestor: before vpnServiceClient.requestRestartService()")
                vpnServiceClient.requestRestartService()
                preferenceRepository.setVpnPermissionHasBeenGiven(true)
            } else {
                // This looks for a network whose capabilities are known, that is not cellular
                // and is a VPN, and whose link is not our own VPN link: another app's VPN. Null
                // capabilities are excluded by the == checks.
                var hasNonCellularConnection = false
                // Any exception while querying networks is logged and leaves the flag false, so
                // the enable-VPN screen is shown.
                try {
                    connectivityManager.allNetworks
                        .asSequence()
                        .filter { network ->
                            val capabilities = connectivityManager.getNetworkCapabilities(network)
                            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == false &&
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                        }
                        .any { network ->
                            val linkProperties = connectivityManager.getLinkProperties(network)
                            if (linkProperties != null && !isOwnVpnLink(linkProperties)) {
                                hasNonCellularConnection = true
                                // any stops at the first VPN that is not the app's own.
                                return@any true
                            }
                            return@any false
                        }
                } catch (ex: Exception) {
                    Logger.error(ex)
                }
                if (hasNonCellularConnection) {
                    // Tell the user about the other VPN at most once a minute
                    val now = currentTimestamp(preferenceRepository)
                    // Example: if a VPN was detected at t=100000 ms, the notice is shown again
                    // only when now reaches 160000 ms.
                    if (lastVpnDetectedTime.plusMillis(60000L) <= now) {
                        lastVpnDetectedTime = currentTimestamp(preferenceRepository)
                        Logger.info("VpnAbilityRequestor: Detected another VPN.")
                        activityIntent(CEAdditionalVPNDetectedActivity::class.java)
                    }
                } else {
                    // The throttle is reset so a VPN appearing later is reported at once.
                    lastVpnDetectedTime = Timestamp.ZERO
                    activityIntent(CEEnableVPNActivity::class.java)
                }
            }
        }
    }

    private fun activityIntent(clazz: Class<*>) {
        val intent =
            Intent(context, clazz).apply {
                // NEW_TASK is required to start an activity from a non-activity Context. CLEAR_TOP
                // brings an existing instance forward by removing the activities above it.
                // EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            }
        context.startActivity(intent)
    }
}
