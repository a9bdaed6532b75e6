package ability

import app.di2.ForegroundAppResolver
import app.monitor.MonitorState
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while a browser that always runs in private mode is in front, and reports it once as the
 * block begins.
 */
class UnsafeAppReportingProcessor @Inject constructor(
    private val topAppDetector: ForegroundAppResolver,
    private val appMonitorState: MonitorState,
    private val incognitoAppReporter: IncognitoAppReporter,
) : ScreenstateOutcomes {
    companion object {
        /** Firefox Focus and its German-market twin Klar: private browsing only. */
        val PERMANENT_INCOGNITO_APPS = setOf("org.mozilla.focus", "org.mozilla.klar")
    }

    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        val topActivity = topAppDetector.topActivityName()
        if (topActivity.packageName !in PERMANENT_INCOGNITO_APPS) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        val alreadyBlocked = synchronized(appMonitorState) {
            appMonitorState.currentBlockReason == MonitorState.BlockReason.PERMANENT_INCOGNITO_APP_IN_USE
        }
        if (!alreadyBlocked) {
            incognitoAppReporter.report(topActivity.packageName, topActivity.className)
        }
        return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.PERMANENT_INCOGNITO_APP_IN_USE)
    }
}
