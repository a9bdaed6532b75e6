package ability

import app.preferences.UserPreferenceRepositoryProvider
import app.screenshot.ScreenCastScreenshotManager
import javax.inject.Inject

/** Whether the signed-in user's screenshots are needed, and whether a screen cast gives them. */
class ScreenCastAbilityDetector @Inject constructor(
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val screenCastScreenshotManager: ScreenCastScreenshotManager,
) {
    /** Screenshots are taken for a user whose Screen Accountability service is enabled. */
    fun isScreenshotUser(): Boolean {
        val userPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository()
        return userPreferences.present && userPreferences.value.isScreenAccountabilityEnabled
    }

    fun isScreenCastActive(): Boolean = screenCastScreenshotManager.hasPermission()
}
