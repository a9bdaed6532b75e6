/*
 * Blocks the caller with NOTIFICATION_PERMISSION_NOT_GIVEN while the app's notifications are
 * disabled. It also asks for the permission unless a permission or settings screen is already in
 * front. When notifications are off but no request is pending on Android 13+, and
 * accessibilityEventInfo.isActive is false, it returns success instead of blocking.
 */
package ability

import android.os.Build
import app.monitor.MonitorState
import app.notification.NotificationHelper
import app.preferences.PreferenceRepository
import accessibility.AppAccessInfo
import app.di2.AndroidSdkVersionProvider
import app.di2.ForegroundAppResolver
import app.di2.SettingsPackageChecker
import javax.inject.Inject
import result.RetrievalResult

class NotificationPermissionAbilityProcessor
@Inject constructor(
    private val notificationHelper: NotificationHelper,
    private val notificationPermissionAbilityRequestor: NotificationPermissionAbilityRequestor,
    private val topAppDetector: ForegroundAppResolver,
    private val androidSdkVersionProvider: AndroidSdkVersionProvider,
    private val packageManagerHelper: SettingsPackageChecker,
    private val preferenceRepository: PreferenceRepository,
    private val accessibilityEventInfo: AppAccessInfo,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        if (!notificationHelper.notificationManager.areNotificationsEnabled()) {
            // For example, on API 33 with the request already tried, this is false. The outcome
            // then depends only on isActive.
            val isTirameseSup = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !preferenceRepository.isTriedTiramisuNotificationPermissionRequest()

            if (!isTirameseSup && !accessibilityEventInfo.isActive) {
                return ScreenstateOutcomes.UnitOutcome.SUCCESS
            }

            val topActivity = topAppDetector.topActivityName().className
            val topPackageName = topAppDetector.getForegroundPackageName()

            // No new request is made while the system permission controller, the request activity,
            // or a settings or accessibility package is on top. This avoids stacking a second
            // prompt over the one being shown.
            if (topActivity.contains("permissioncontroller") ||
                topActivity.contains("RequestNotificationPermissionActivity") ||
                packageManagerHelper.isSettingsOrAccessibilityPackage(topPackageName)
            ) {
            } else {
                notificationPermissionAbilityRequestor.requestNotificationPermission(null)
            }

            // The block is returned whether or not a request was just made. Success comes only
            // once areNotificationsEnabled reports true.
            return ScreenstateOutcomes.OutcomeFactory.failure(MonitorState.BlockReason.NOTIFICATION_PERMISSION_NOT_GIVEN)
        }
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }
}
