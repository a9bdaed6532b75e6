package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.monitor.AppMonitor
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Follows the display: at start-up it registers for the screen broadcasts (which only a receiver
 * registered at run time gets) and does the first tasks, i.e. it starts monitoring for a signed-in
 * user. When the screen comes on again or the user unlocks, the loop is started again if it had
 * ended; it goes on only while the account is active (see startAppMonitorLoop). When the screen
 * goes off, the App Lock passcode's temporary overrides end, so a locked app is covered again.
 */
@Singleton
class DisplayStateHelper @Inject constructor(
    private val context: Context,
    private val preferenceRepository: PreferenceRepository,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val appCoroutineScopeProvider: AppCoroutineScopeProvider,
    private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider,
    private val appMonitor: AppMonitor,
) {
    private var registered = false

    private val displayStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.debug("DisplayStateHelper: %s", intent.action)
            when (intent.action) {
                Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> launchInitialTasks()
                Intent.ACTION_SCREEN_OFF ->
                    userPreferenceRepositoryProvider.findUserPreferenceRepository().value?.remove("overrideAppLockPackages")
            }
        }
    }

    @Synchronized
    fun initialize() {
        if (!registered) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
            }
            context.registerReceiver(displayStateReceiver, filter)
            registered = true
        }
        launchInitialTasks()
    }

    private fun launchInitialTasks() {
        appCoroutineScopeProvider.scope.launch(ioCoroutineDispatcherProvider.dispatcher) {
            doInitialTasks()
        }
    }

    private fun doInitialTasks() {
        // Nothing is monitored before a sign-in.
        if (preferenceRepository.isSignedIn()) {
            appMonitor.startMonitoring()
        }
    }
}
