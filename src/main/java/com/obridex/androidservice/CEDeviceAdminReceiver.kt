package com.obridex.androidservice

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsLogger
import app.activitylog.ActivityLogUploadService
import app.auth.CurrentAuthenticationCredentialsProvider
import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.deviceinfo.ClientInfoPayloadProvider
import app.preferences.PreferenceRepository
import app.ui.UninstallLogUploadTask
import com.obridex.androidservice.ceapi.activityLog.UninstallActivityLog
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The app's device admin (CEEnableAdminOrUninstallActivity asks for it). It uses no policy: the
 * admin is there so that its removal, the step before an uninstall, is known. The state is stored,
 * and on removal the signed-in user's uninstall goes to the activity log.
 */
class CEDeviceAdminReceiver : DeviceAdminReceiver() {

    @Inject lateinit var preferenceRepository: PreferenceRepository
    @Inject lateinit var activityLogUploadService: ActivityLogUploadService
    @Inject lateinit var analyticsProxy: AnalyticsLogger
    @Inject lateinit var currentAuthenticationCredentialsProvider: CurrentAuthenticationCredentialsProvider
    @Inject lateinit var clientInfoPayloadProvider: ClientInfoPayloadProvider
    @Inject lateinit var appCoroutineScopeProvider: AppCoroutineScopeProvider
    @Inject lateinit var ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider

    override fun onReceive(context: Context, intent: Intent) {
        // Injected here, not in the constructor: the receiver can be built before the
        // application's onCreate.
        (context.applicationContext as CEApplication).appComponent.inject(this)
        super.onReceive(context, intent)
    }

    override fun onEnabled(context: Context, intent: Intent) {
        Logger.info("Device admin enabled")
        preferenceRepository.setAdminDisabled(false)
    }

    override fun onDisabled(context: Context, intent: Intent) {
        Logger.info("Device admin disabled")
        preferenceRepository.setAdminDisabled(true)
        maybeLogUninstall()
    }

    /**
     * Without a signed-in user there is no activity log to write to. The upload runs on the app's
     * scope, off the main thread, after onReceive has returned.
     */
    private fun maybeLogUninstall() {
        val credentials = currentAuthenticationCredentialsProvider.getCredentials() ?: return
        val uninstallLog = UninstallActivityLog(clientInfoPayloadProvider.invoke())
        @Suppress("UNCHECKED_CAST")
        appCoroutineScopeProvider.scope.launch(
            ioCoroutineDispatcherProvider.dispatcher,
            block = UninstallLogUploadTask(activityLogUploadService, analyticsProxy, credentials, uninstallLog, null)
                as suspend CoroutineScope.() -> Unit
        )
    }
}
