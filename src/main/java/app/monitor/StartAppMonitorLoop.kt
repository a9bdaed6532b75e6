/*
 * Repeats a monitoring check until the scope's job is no longer active or the account is found
 * inactive, logging each pass's duration and waiting between passes. Unless the feature flag's
 * value folds to true, it reads the account state under its lock and stops monitoring.
 */
package app.monitor

import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Runs until the scope's job is no longer active or the account turns out to be inactive
suspend fun CoroutineScope.startAppMonitorLoop(appMonitor: AppMonitor) {
    while (this.coroutineContext[Job]?.isActive == true) {
      val start = System.nanoTime()
      // A flag value taking the first fold branch counts as false, so the account check runs.
      if (!appMonitor.featureFlags.currentValue().fold(
          { false },
          { it })) {
        val isMonitoringActive = synchronized(appMonitor.accountState) {
          appMonitor.accountState.monitoringActive
        }
        val isSetupComplete = synchronized(appMonitor.accountState) {
          appMonitor.accountState.setupComplete
        }
        // The loop stops only when both are false; either one being true keeps it running.
        if (!isMonitoringActive && !isSetupComplete) {
          Logger.instance.warn("Stopping AppMonitor: account is not active")
          appMonitor.stopMonitoring()
          break
        }
      }
      appMonitor.runMonitorCheck()
      // Nanoseconds divided by a double give fractional milliseconds, so 2,500,000 ns logs as 2.5.
      val elapsedMs = (System.nanoTime() - start) / 1_000_000.0
      Logger.instance.debug("appMonitor loop time: %sms", elapsedMs)
      appMonitor.waitForNextLoop()
    }
}
