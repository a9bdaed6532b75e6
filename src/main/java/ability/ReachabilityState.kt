package ability

import app.monitor.MonitorState
import app.notification.NotificationBuilder
import app.notification.NotificationHelper
import app.preferences.PreferenceRepository
import compat.ForegroundServiceCompat
import javax.inject.Inject
import javax.inject.Singleton
import logging.Logger
import result.RetrievalResult

/**
 * Keeps the persistent status notification (MainService's, id 1) in step with the monitor: it is
 * posted again whenever the phase or the signed-in user it names has changed since the last post.
 */
@Singleton
class ReachabilityState @Inject constructor(
    private val notificationBuilder: NotificationBuilder,
    private val preferenceRepository: PreferenceRepository,
    private val appMonitorState: MonitorState,
    private val notificationHelper: NotificationHelper,
) : ScreenstateOutcomes {
    private var shownPhase: MonitorState.MonitorPhase? = null
    private var shownUser: String? = null

    @Synchronized
    fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        val phase = synchronized(appMonitorState) { appMonitorState.phase }
        val user = preferenceRepository.getUser()
        if (phase != shownPhase || user != shownUser) {
            Logger.debug("ReachabilityState: status notification for phase %s", phase)
            notificationHelper.show2(ForegroundServiceCompat.NOTIFICATION_ID, notificationBuilder.buildNotification())
            shownPhase = phase
            shownUser = user
        }
        // Never blocks: it only shows the state the other processors produced.
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }
}
