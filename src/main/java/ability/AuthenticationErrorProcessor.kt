package ability

import app.monitor.MonitorState
import app.preferences.PreferenceRepository
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while the stored credentials are known to fail (the flag the sign-in chain, the hourly
 * worker and a failed decryption raise). Only a new sign-in clears it, so nothing is opened here.
 */
class AuthenticationErrorProcessor @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (preferenceRepository.isHasAuthenticationError()) {
            return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.AUTHENTICATION_ERROR)
        }
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }
}
