package ability

import app.monitor.MonitorState
import app.preferences.PreferenceRepository
import clock.currentTimestamp
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while the accessibility service is not running: never yet (onboarding), or lost since.
 * Without the service the app in front is unknown, so instead of checking for the settings the
 * screens are not opened again within a minute of the settings being opened or the broken screen
 * being shown.
 */
class AccessibilityAbilityProcessor @Inject constructor(
    private val accessibilityEventHolder: AccessibilityEventHolder,
    private val preferenceRepository: PreferenceRepository,
) : ScreenstateOutcomes {
    companion object {
        const val REOPEN_AFTER_MILLIS = 60000L
    }

    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (accessibilityEventHolder.isActive) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        val now = currentTimestamp(preferenceRepository)
        val settingsOpenedRecently =
            preferenceRepository.getAccessibilitySettingsStartedMillis().plusMillis(REOPEN_AFTER_MILLIS) > now
        if (accessibilityEventHolder.isEnabledInSettings()) {
            // Turned on but not running: the user has to turn it off and on again.
            val brokenShownRecently =
                preferenceRepository.getLastAccessibilityBrokenShownMillis().plusMillis(REOPEN_AFTER_MILLIS) > now
            if (!settingsOpenedRecently && !brokenShownRecently) {
                accessibilityEventHolder.showAccessibilityBroken()
            }
        } else if (!settingsOpenedRecently) {
            accessibilityEventHolder.requestAccessibility()
        }
        // The service marks the first time it ran; before that it has never been active.
        return ScreenstateOutcomes.OutcomeFactory.failure(
            if (preferenceRepository.isAccessibilityEver()) MonitorState.BlockReason.LOST_ACCESSIBILITY
            else MonitorState.BlockReason.ACCESSIBILITY_NEVER_ACTIVE)
    }
}
