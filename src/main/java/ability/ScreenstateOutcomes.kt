package ability

import app.monitor.MonitorState
import result.RetrievalResult

/**
 * What an ability processor reports to AppMonitor on each pass: success, or the block reason that
 * stops monitoring until the user acts.
 */
interface ScreenstateOutcomes {

    object UnitOutcome {
        @JvmField
        val SUCCESS: RetrievalResult<MonitorState.BlockReason, Unit> = RetrievalResult.RetrievalSuccess(Unit)
    }

    object OutcomeFactory {
        @JvmStatic
        fun failure(reason: MonitorState.BlockReason): RetrievalResult<MonitorState.BlockReason, Unit> =
            RetrievalResult.RequestOutcome(reason)
    }
}
