/*
 * Restarts the VPN service. It stops first only if the status at start was STARTED, then marks the
 * status STARTING and starts again.
 */
package com.obridex.androidservice.filter

import logging.Logger
import status.VpnStatus

internal suspend fun CoroutinePoweredVpnService.restartService(statusAtStart: VpnStatus) {
    runCatching {
        if (statusAtStart == VpnStatus.STARTED) {
            Logger.log.info("VpnService[RESTART]: Stopping VPN.")
            this.VpnServiceStopper().stop()
        } else {
            Logger.log.info("VpnService[RESTART]: statusAtStart was %s, didn't need to stop.", statusAtStart)
        }

        Logger.log.info("VpnService[RESTART]: Starting VPN.")
        setStatus(VpnStatus.STARTING)
        this.VpnServiceStarter().start()
    }.onSuccess {
        // The status becomes STARTED only after both stop and start return without throwing.
        setStatus(VpnStatus.STARTED)
        Logger.log.info("VpnService[RESTART]: completed normally")
    }.onFailure { t ->
        Logger.log.error(t, "VpnService[RESTART]: exception, stopping")
        // A failure in stop or start lands here. A second stop is tried and its own error is only
        // logged, so the status still ends STOPPED.
        try {
            this.VpnServiceStopper().stop()
        } catch (t1: Throwable) {
            Logger.log.error(t1, "VpnService[RESTART]: exception in stop after prior exception")
        }
        setStatus(VpnStatus.STOPPED)
    }
}
