/*
 * Runs the app's startup work once in the background and records install, OS-upgrade and
 * app-upgrade state in preferences. invoke delegates to runStartupTasks. If started is already
 * set, runStartupTasks returns at once. Otherwise it launches a coroutine in the app scope that
 * switches to the IO dispatcher and runs each step in a fixed sequence: mark monitor setup,
 * replace Timber trees, fix preference filenames, initialize Firebase, prepare PDL, initialize the
 * display-state helper, start network callbacks, update startup preferences, clean old work, and
 * store the startup timestamp.
 */
package app.startup

import android.content.Context
import android.os.Build
import analytics.AnalyticsLogger
import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.deviceinfo.DeviceInfo
import app.di2.AndroidSdkVersionProvider
import app.monitor.MonitorState
import app.network2.NetworkCallbackRegistrar
import app.pdl.PdlManager
import app.pdl2.PdlModelFileCopier
import app.preferences.PreferenceFileFixer
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.tasks.OldWorkerCleaner
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.CrashlyticsLogTree
import logging.NoOpLogTree
import receiver.DisplayStateHelper
import timber.log.Timber
import com.google.firebase.FirebaseApp
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means every injection point in the providing component shares this instance, so
 * they all share one started flag.
 */
@Singleton
class AppStartupTaskExecutor @Inject constructor(
    private val context: Context,
    private val appCoroutineScopeProvider: AppCoroutineScopeProvider,
    private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider,
    private val preferenceFileFixer: PreferenceFileFixer,
    private val pdlModelFileCopier: PdlModelFileCopier,
    private val pdlLifecycleHelper: PdlManager,
    private val preferenceRepository: PreferenceRepository,
    private val androidSdkVersionProvider: AndroidSdkVersionProvider,
    debugLoggingTree: NoOpLogTree,
    private val releaseLoggingTree: CrashlyticsLogTree,
    private val appMonitorState: MonitorState,
    private val oldWorkerCleaner: OldWorkerCleaner,
    private val analyticsProxy: AnalyticsLogger,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val registeredReceiverContainer: DisplayStateHelper,
    private val networkCallbackController: NetworkCallbackRegistrar,
    private val deviceInfoProvider: DeviceInfo
) : () -> Unit {
    /**
     * Read under the method's lock in runStartupTasks, but assigned only inside the launched
     * coroutine after every step has finished.
     */
    private var started = false

    override fun invoke() = runStartupTasks()

    @Synchronized
    private fun runStartupTasks() {
        if (started) return

        // launchInCoroutine returns right after launching, so runStartupTasks releases its lock
        // and returns before any step below has run.
        launchInCoroutine {
            val begin = System.currentTimeMillis()
            // Locks the shared MonitorState object so code synchronizing on it sees the update.
            // The flag is set before the remaining steps run.
            synchronized(appMonitorState) { appMonitorState.setupComplete = true }

            // Runs first so that the Timber.d calls in every later step go to the release tree
            // planted here.
            initializeTimber()

            fixPrefsFilenames()
            initializeFirebase()
            initializePdl()
            registerBroadcastReceiversAndDoInitialTasks()
            ensureNetworkCallbacksStarted()
            // Runs after fixPrefsFilenames, so the preference reads inside it happen only once
            // that step has completed.
            updateStartupStatusPreferences()
            cleanUpOldWorkInstances()

            // Record the startup time
            preferenceRepository.setAppStartupTimestampMillis(preferenceRepository.currentTimestamp())

            Timber.d("AppStartupTaskExecutor: appStartupMillis=%s", preferenceRepository.getAppStartupTimestampMillis())


            // Wall-clock time across all steps; for example, begin 1000 and an end of 1450 give
            // 450 ms.
            val duration = System.currentTimeMillis() - begin
            started = true

            Timber.i("Completed AppStartupTaskExecutor in %s ms, appVersion='%s', deviceInfo: %s", duration, "5.28.6", deviceInfoProvider.toString())
        }
    }

    // Launches in the app scope and runs the block on the IO dispatcher
    private fun launchInCoroutine(block: suspend () -> Unit) {
        // The returned Job is dropped, so nothing here waits for or cancels the work; its lifetime
        // follows the provided scope.
        appCoroutineScopeProvider.scope.launch {
            withContext(ioCoroutineDispatcherProvider.dispatcher) {
                block()
            }
        }
    }

    /**
     * uprootAll removes every tree planted so far, so only releaseLoggingTree receives logs
     * afterward; the debugLoggingTree constructor argument is never planted.
     */
    private suspend fun initializeTimber() {
        // Replace all planted trees with the release tree
        Timber.uprootAll()
        Timber.plant(releaseLoggingTree)
        Timber.d("AppStartupTaskExecutor: after initializeTimber()")
    }

    private suspend fun fixPrefsFilenames() {
        preferenceFileFixer.maybeFixPrefsFilenames()
        Timber.d("AppStartupTaskExecutor: after maybeFixPrefsFilenames()")
    }

    private fun initializeFirebase() {
        FirebaseApp.initializeApp(context)
        Timber.d("AppStartupTaskExecutor: after initializeFirebase()")
    }

    private suspend fun initializePdl() {
        // Both calls run in sequence inside the coroutine, so initialize() starts only after
        // copyModelFiles() returns.
        pdlModelFileCopier.copyModelFiles()

        pdlLifecycleHelper.initialize()
        Timber.d("AppStartupTaskExecutor: after initializePdlEdi()")
    }

    private fun registerBroadcastReceiversAndDoInitialTasks() {
        registeredReceiverContainer.initialize()
        Timber.d("AppStartupTaskExecutor: after registerBroadcastReceiversAndDoInitialTasks()")
    }

    private fun ensureNetworkCallbacksStarted() {
        networkCallbackController.ensureNetworkCallbacksStarted()
        Timber.d("AppStartupTaskExecutor: after ensureNetworkCallbacksStarted()")
    }

    @SuppressWarnings("CyclomaticComplexMethod", "LongMethod")
    private fun updateStartupStatusPreferences() {
        // If this is an original install, we have not yet updated preferenceRepository.firstInstallTime
        // Set firstInstallTime to now.
        if (preferenceRepository.getFirstInstallMillis().isNotPositive()) {
            // First-install branch, taken when isNotPositive() holds for the stored first-install
            // time. It records the current SDK version, so on this same run the SDK check below
            // compares equal and is skipped.
            preferenceRepository.setFirstInstallMillis(preferenceRepository.currentTimestamp())
            Timber.i("Set firstInstallTime = %s", preferenceRepository.getFirstInstallMillis())
            preferenceRepository.setInstall(true)
            preferenceRepository.setLastAndroidSdkVersion(Build.VERSION.SDK_INT)
            preferenceRepository.setLastAppVersionToCurrent()
            if (androidSdkVersionProvider.supportsNoScreenCastScreenshots()) {
                preferenceRepository.markFirstInstallHadAccessibilityScreenshotFeature()
                Timber.i("Original install of version that supports no-screen-cast screenshots")
            }
        }

        // Example: a stored 33 on a device reporting 34 enters this branch. It stores 34, so the
        // next start skips the branch until the OS is upgraded again.
        if (preferenceRepository.getLastAndroidSdkVersion() < Build.VERSION.SDK_INT) {
            Timber.i("Detected upgrade to Android SDK %s", Build.VERSION.SDK_INT)

            // After an OS upgrade, enable no-screen-cast screenshots if the OS supports them
            if (androidSdkVersionProvider.supportsNoScreenCastScreenshots()) {
                preferenceRepository.setUpgradedToAccessibilityScreenshotAppVersion(true)
                Timber.i("Upgraded to an OS version that supports no-screen-cast screenshots")
            }

            preferenceRepository.setLastAndroidSdkVersion(Build.VERSION.SDK_INT)
        }

        // Example: a stored 528000 is below 528069 and enters this branch. The branch ends with
        // setLastAppVersionToCurrent, so later starts skip it unless that stored value is still
        // below 528069.
        if (preferenceRepository.getLastAppVersion() < 528069) {
            Timber.i("Detected upgrade to App Version %s", 528069)

            // After an app upgrade, enable no-screen-cast screenshots unless this is the CE app or a legacy user
            if (!preferenceRepository.isCeApp() && !preferenceRepository.isLegacyUser()) {
                if (androidSdkVersionProvider.supportsNoScreenCastScreenshots()) {
                    preferenceRepository.setUpgradedToAccessibilityScreenshotAppVersion(true)
                    Timber.i("Upgraded to a CE App version that supports no-screen-cast screenshots")
                }
            }
            // The spread operator passes each pair in the array as a separate vararg to
            // logEventWithParams.
            val params = arrayOf(Pair("upgraded_to_version", "5.28.6"))
            analyticsProxy.logEventWithParams("app_upgraded", *params)
            preferenceRepository.setLastUpgradeMillis(preferenceRepository.currentTimestamp())
            preferenceRepository.setUpgrade(true)
            preferenceRepository.clearTimestampLists()
            // The result is an optional-like holder, and value is read only when present is true.
            val userPreferenceRepository = userPreferenceRepositoryProvider.findUserPreferenceRepository()
            if (userPreferenceRepository.present) {
                userPreferenceRepository.value.clearScreenshotTimestamps()
            }
            Timber.i("Cleared Health Check telemetry values due to upgrade")
            preferenceRepository.setLastAppVersionToCurrent()
        }

        Timber.d("AppStartupTaskExecutor: after updateStartupStatusPreferences()")
    }

    /**
     * Final step, run after the preference updates and before the startup timestamp is written.
     */
    private fun cleanUpOldWorkInstances() = oldWorkerCleaner.cleanUpOldWorkInstances()
}
