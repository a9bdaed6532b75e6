package ability

import app.monitor.MonitorState
import app.preferences.PreferenceRepository
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while an in-app sign-up is under way (set when the purchase is requested, cleared when the
 * sign-up screen finishes or gives up); monitoring starts once it is done.
 */
class SignUpAbilityProcessor @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (preferenceRepository.isSignUpProcessIsPending()) {
            return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.SIGN_UP_PROCESS_IS_PENDING)
        }
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }
}
