package ability

import android.content.Intent
import app.di2.AndroidSdkVersionProvider
import app.di2.ForegroundAppResolver
import app.monitor.MainServiceRemoteBoundClient
import app.monitor.MonitorState
import app.screenshot.ScreenCastScreenshotManager
import com.obridex.androidservice.CEEnableScreenCastActivity
import javax.inject.Inject
import result.RetrievalResult

/**
 * Blocks while a user whose screenshots come from a screen cast has none running, and opens the
 * screen-capture explainer. Screenshots come from the accessibility service instead on Android 11
 * and later, for an install that began with that feature or was upgraded to it. The screen cast
 * lives in the app's process, which the foreground main service keeps alive.
 */
class ScreenCastAbilityProcessor @Inject constructor(
    private val screenCastAbilityDetector: ScreenCastAbilityDetector,
    private val screenCastScreenshotManager: ScreenCastScreenshotManager,
    private val topAppDetector: ForegroundAppResolver,
    private val androidSdkVersionProvider: AndroidSdkVersionProvider,
    private val mainServiceRemoteBoundClient: MainServiceRemoteBoundClient,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (!screenCastAbilityDetector.isScreenshotUser() || usesAccessibilityScreenshots()) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        // Only acts while the client is unbound, so this is a no-op once the service is up.
        mainServiceRemoteBoundClient.startMainService()
        if (screenCastAbilityDetector.isScreenCastActive()) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        val topActivity = topAppDetector.topActivityName().className
        // Not opened over itself, its permission step or the system's capture prompt.
        if (!topActivity.contains("CEEnableScreenCastActivity") &&
            !topActivity.contains("CEGetScreenCastPermissionActivity") &&
            !topActivity.contains("MediaProjectionPermissionActivity")
        ) {
            val context = topAppDetector.context
            context.startActivity(
                Intent(context, CEEnableScreenCastActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                })
        }
        return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.SCREEN_CAST_NOT_ACTIVE)
    }

    private fun usesAccessibilityScreenshots(): Boolean {
        val preferenceRepository = screenCastScreenshotManager.preferenceRepository
        return androidSdkVersionProvider.supportsNoScreenCastScreenshots() &&
            (preferenceRepository.isFirstInstallHadAccessibilityScreenshotFeature() ||
                preferenceRepository.isUpgradedToAccessibilityScreenshotAppVersion())
    }
}
