package ability

import app.applock.ShouldBlockPackage
import app.di2.ForegroundAppResolver
import app.monitor.MonitorState
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while App Lock holds a locked app: while the locked app itself is in front, or the
 * passcode screen that covers it (which the accessibility service opens). Once the app is let
 * through or left, the check passes again.
 */
class AppLockBlockingActivityProcessor @Inject constructor(
    private val shouldBlockPackage: ShouldBlockPackage,
    private val topAppDetector: ForegroundAppResolver,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        val topActivity = topAppDetector.topActivityName()
        if (topActivity.className.contains("AppLockAccessLockedAppActivity") ||
            shouldBlockPackage.invoke(topActivity.packageName)
        ) {
            return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.APP_LOCK_BLOCK_ACTIVE)
        }
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }
}
