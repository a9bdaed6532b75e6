package ability

import app.di2.ForegroundAppResolver
import app.monitor.MonitorState
import app.preferences.PreferenceRepository
import javax.inject.Inject
import result.RetrievalResult

/** Blocks until the user has agreed on the consent screen, which it opens meanwhile. */
class UserConsentAbilityProcessor @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
    private val userConsentLauncher: UserConsentLauncher,
    private val topAppDetector: ForegroundAppResolver,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (preferenceRepository.isUserConsentGiven()) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        // The screen is not opened again over itself.
        if (!topAppDetector.topActivityName().className.contains("RequestUserConsentActivity")) {
            userConsentLauncher.launch()
        }
        return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.USER_CONSENT_NEEDED)
    }
}
