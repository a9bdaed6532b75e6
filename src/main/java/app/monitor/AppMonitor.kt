package app.monitor

import ability.AccessibilityAbilityProcessor
import ability.AppLockBlockingActivityProcessor
import ability.AuthenticationErrorProcessor
import ability.DeviceAdminAbilityProcessor
import ability.InitialAuthenticationAbilityProcessor
import ability.NotificationPermissionAbilityProcessor
import ability.OnboardingCompleteProcessor
import ability.PrivateDnsAbilityProcessor
import ability.ReachabilityState
import ability.ScreenCastAbilityProcessor
import ability.SignUpAbilityProcessor
import ability.SurveyAndRatingNotifier
import ability.UnsafeAppReportingProcessor
import ability.UserConsentAbilityProcessor
import ability.VpnAbilityProcessor
import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.preferences.PreferenceRepository
import app.tasks.HourlyTaskScheduler
import app.tasks.QuarterHourlyTaskScheduler
import app.updatecheck.UpdateCheckType
import app.updatecheck.UpdateChecker
import core.FeatureProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import result.RetrievalResult

/**
 * The monitoring engine. While it runs, each pass asks every ability processor in turn whether
 * monitoring can go on; the first that cannot gives the block reason (and has opened the screen that
 * fixes it), and the reason and phase are written to [MonitorState] for the persistent notification
 * and the main screen. Each pass also starts the periodic workers and the automatic update check
 * when they are due and posts a due survey or rating notification. The loop itself is
 * [startAppMonitorLoop]; it stops when the account is no longer active.
 */
@Singleton
class AppMonitor @Inject constructor(
    val accountState: MonitorState,
    private val appCoroutineScopeProvider: AppCoroutineScopeProvider,
    private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider,
    private val initialAuthenticationAbilityProcessor: InitialAuthenticationAbilityProcessor,
    private val authenticationErrorProcessor: AuthenticationErrorProcessor,
    private val notificationPermissionAbilityProcessor: NotificationPermissionAbilityProcessor,
    private val userConsentAbilityProcessor: UserConsentAbilityProcessor,
    private val accessibilityAbilityProcessor: AccessibilityAbilityProcessor,
    private val deviceAdminAbilityProcessor: DeviceAdminAbilityProcessor,
    private val signUpAbilityProcessor: SignUpAbilityProcessor,
    private val vpnAbilityProcessor: VpnAbilityProcessor,
    private val privateDnsAbilityProcessor: PrivateDnsAbilityProcessor,
    private val screenCastAbilityProcessor: ScreenCastAbilityProcessor,
    private val onboardingCompleteProcessor: OnboardingCompleteProcessor,
    private val reachabilityState: ReachabilityState,
    private val appLockBlockingActivityProcessor: AppLockBlockingActivityProcessor,
    private val unsafeAppReportingProcessor: UnsafeAppReportingProcessor,
    private val surveyAndRatingNotifier: SurveyAndRatingNotifier,
    private val hourlyTaskScheduler: HourlyTaskScheduler,
    private val quarterHourlyTaskScheduler: QuarterHourlyTaskScheduler,
    private val updateChecker: UpdateChecker,
    private val preferenceRepository: PreferenceRepository,
    val featureFlags: FeatureProvider,
) {
    companion object {
        /** The pause between two passes, unless the UI asked for a longer one. */
        const val LOOP_DELAY_MILLIS = 1000L
        const val HOURLY_TASK_INTERVAL_MILLIS = 60L * 60 * 1000
        const val QUARTER_HOURLY_TASK_INTERVAL_MILLIS = 15L * 60 * 1000
        /** After an automatic update check the next one is due a day later. */
        const val UPDATE_CHECK_INTERVAL_MILLIS = 24L * 60 * 60 * 1000
    }

    private var monitorJob: Job? = null

    /** The processors in the order each pass asks them. */
    private val abilityProcessors: List<suspend () -> RetrievalResult<MonitorState.BlockReason, Unit>> = listOf(
        initialAuthenticationAbilityProcessor::process,
        authenticationErrorProcessor::process,
        notificationPermissionAbilityProcessor::process,
        userConsentAbilityProcessor::process,
        accessibilityAbilityProcessor::process,
        deviceAdminAbilityProcessor::process,
        signUpAbilityProcessor::process,
        vpnAbilityProcessor::process,
        privateDnsAbilityProcessor::process,
        screenCastAbilityProcessor::process,
        onboardingCompleteProcessor::process,
        appLockBlockingActivityProcessor::process,
        unsafeAppReportingProcessor::process,
    )

    /** Monitoring for an account known to be active (after a refresh): marks it so and runs the loop. */
    fun start() {
        synchronized(accountState) {
            accountState.monitoringActive = true
        }
        startMonitoring()
    }

    /** Runs the loop unless it is running already. */
    @Synchronized
    fun startMonitoring() {
        if (monitorJob?.isActive == true) {
            return
        }
        Logger.info("AppMonitor: starting monitoring")
        monitorJob = appCoroutineScopeProvider.scope.launch {
            startAppMonitorLoop(this@AppMonitor)
        }
    }

    /**
     * Called by the loop as it ends: with nothing monitored, the phase goes back to setup required
     * and the persistent notification says so.
     */
    fun stopMonitoring() {
        Logger.info("AppMonitor: monitoring stopped")
        synchronized(accountState) {
            accountState.previousBlockReason = accountState.currentBlockReason
            accountState.currentBlockReason = null
            accountState.phase = MonitorState.MonitorPhase.SETUP_REQUIRED
        }
        reachabilityState.process()
        synchronized(this) {
            monitorJob = null
        }
    }

    /** One pass: the abilities, the state they give, the notification, then the periodic work. */
    suspend fun runMonitorCheck() {
        val blockReason = processAllAbilities()
        synchronized(accountState) {
            if (blockReason != accountState.currentBlockReason) {
                Logger.info("AppMonitor: block reason %s -> %s", accountState.currentBlockReason, blockReason)
            }
            accountState.previousBlockReason = accountState.currentBlockReason
            accountState.currentBlockReason = blockReason
            accountState.phase =
                if (blockReason == null) MonitorState.MonitorPhase.MONITORING
                else MonitorState.MonitorPhase.ACTION_REQUIRED
        }
        reachabilityState.process()
        runDueTasks()
        surveyAndRatingNotifier.maybeShowNotification()
    }

    /** The first block reason a processor reports, or null when every one passes. */
    private suspend fun processAllAbilities(): MonitorState.BlockReason? {
        for (processor in abilityProcessors) {
            val result = processor()
            if (result is RetrievalResult.RequestOutcome) {
                return result.value
            }
        }
        return null
    }

    private fun runDueTasks() {
        val now = preferenceRepository.currentTimestamp()
        if (preferenceRepository.getLastHourlyWorkerStartedTimestampMillis().plusMillis(HOURLY_TASK_INTERVAL_MILLIS) <= now) {
            hourlyTaskScheduler.enqueueWorker()
            preferenceRepository.setLastHourlyWorkerStartedTimestampMillis(now)
        }
        if (preferenceRepository.getLastQuarterHourlyWorkerStartedTimestampMillis().plusMillis(QUARTER_HOURLY_TASK_INTERVAL_MILLIS) <= now) {
            quarterHourlyTaskScheduler.enqueueWorker()
            preferenceRepository.setLastQuarterHourlyWorkerStartedTimestampMillis(now)
        }
        // The developer tools can move this time to make the reminder come sooner.
        if (preferenceRepository.getNextUpdateCheckTime() <= now) {
            preferenceRepository.setNextUpdateCheckTime(now.plusMillis(UPDATE_CHECK_INTERVAL_MILLIS))
            // The check calls the backend, so it runs off the loop.
            appCoroutineScopeProvider.scope.launch(ioCoroutineDispatcherProvider.dispatcher) {
                updateChecker.invoke(UpdateCheckType.AUTO)
            }
        }
    }

    /** Waits for the next pass: first any pause the UI asked for (once), then the loop delay. */
    suspend fun waitForNextLoop() = doMonitorLoopDelay()

    private suspend fun doMonitorLoopDelay() {
        val requestedDelay = synchronized(accountState) {
            accountState.delayMillis.also { accountState.delayMillis = 0L }
        }
        if (requestedDelay > 0L) {
            Logger.info("AppMonitor: pausing for %s ms", requestedDelay)
            delay(requestedDelay)
        }
        delay(LOOP_DELAY_MILLIS)
    }
}
