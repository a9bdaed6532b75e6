package app.startup;

import app.monitor.MonitorState;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

/**
 * Stops the monitored features of an account that no longer has an active Screen Accountability
 * service (cancelled, without services, or the service not enabled). Safe to run on every pass:
 * an account whose features are already down stays down.
 */
public final class InactiveAccountFeatureShutdownExecutor {
    public final MonitorState appMonitorState;

    @Inject
    public InactiveAccountFeatureShutdownExecutor(MonitorState appMonitorState) {
        Intrinsics.checkNotNullParameter(appMonitorState, "appMonitorState");
        this.appMonitorState = appMonitorState;
    }

    public final void shutdown() {
        Logger.info("InactiveAccountFeatureShutdownExecutor: shutting down monitored features");
        // The monitor loop stops once monitoring is no longer active for the account; the flag is
        // written under the monitor state's lock, as the loop reads it.
        synchronized (appMonitorState) {
            appMonitorState.monitoringActive = false;
        }
    }
}
