package ability

import app.monitor.MonitorState
import app.notification.NotificationContextWatcher
import app.preferences.PreferenceRepository
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while the stored credentials are known to fail (the flag the sign-in chain, the hourly
 * worker and a failed decryption raise). Only a new sign-in clears it, so instead of a screen the
 * signed-out notification is posted, once as the block begins; a sign-in cancels it.
 */
class AuthenticationErrorProcessor @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
    private val appMonitorState: MonitorState,
    private val signedOutNotification: NotificationContextWatcher,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (preferenceRepository.isHasAuthenticationError()) {
            val alreadyBlocked = synchronized(appMonitorState) {
                appMonitorState.currentBlockReason == MonitorState.BlockReason.AUTHENTICATION_ERROR
            }
            if (!alreadyBlocked) {
                signedOutNotification.show()
            }
            return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.AUTHENTICATION_ERROR)
        }
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }
}
