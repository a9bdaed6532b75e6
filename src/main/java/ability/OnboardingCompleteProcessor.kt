package ability

import app.monitor.MonitorState
import app.preferences.PreferenceRepository
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while the stored flag says the onboarding steps have not all been completed.
 */
class OnboardingCompleteProcessor @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (preferenceRepository.isOnboardingCompletionPending()) {
            return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.ONBOARDING_NOT_COMPLETE)
        }
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }
}
