package ability

import analytics.AnalyticsLogger
import app.monitor.AppStatus
import app.notification.NotificationContextMonitor
import app.notification.NotificationContextProvider
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.preferences.UserPreferences
import javax.inject.Inject
import logging.Logger

/**
 * Asks the signed-in user, once each, how the app is going early on (early-usage survey, id 9) and,
 * later, for a Play rating (rating request, id 10). The answers are stored by
 * UserSurveyResponseActivity; the developer tools reset the shown times and answers and stamp
 * [AppStatus.lastResetTime].
 */
class SurveyAndRatingNotifier @Inject constructor(
    private val preferenceRepository: PreferenceRepository,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val appStatus: AppStatus,
    private val analyticsProxy: AnalyticsLogger,
    private val earlyUsageSurveyNotification: NotificationContextProvider,
    private val ratingRequestNotification: NotificationContextMonitor,
) {

    companion object {
        /** The early-usage survey comes this long after the first install (or the last reset). */
        const val EARLY_USAGE_SURVEY_DELAY_MILLIS = 3L * 24 * 60 * 60 * 1000

        /** The rating request comes this long after the early-usage survey was shown. */
        const val RATING_REQUEST_DELAY_MILLIS = 7L * 24 * 60 * 60 * 1000
    }

    /** Posts whichever of the two notifications is due, at most one per call. */
    fun maybeShowNotification() {
        userPreferenceRepositoryProvider.findUserPreferenceRepository().ifPresent { userPreferences ->
            maybeShowNotification(userPreferences as UserPreferences)
        }
    }

    private fun maybeShowNotification(userPreferences: UserPreferences) {
        val firstInstall = preferenceRepository.firstInstallMillis
        // Without a recorded install time there is nothing to count from.
        if (firstInstall.isNotPositive) return
        val lastReset = synchronized(appStatus) { appStatus.lastResetTime }
        val start = if (lastReset > firstInstall) lastReset else firstInstall
        val now = preferenceRepository.currentTimestamp()

        val earlyUsageShown = userPreferences.getTimestamp(0L, "showedEarlyUsageNotificationTimeMillis")
        if (earlyUsageShown.isNotPositive) {
            if (start.plusMillis(EARLY_USAGE_SURVEY_DELAY_MILLIS) <= now) {
                Logger.info("Showing the early usage survey notification")
                earlyUsageSurveyNotification.show()
                userPreferences.setTimestamp("showedEarlyUsageNotificationTimeMillis", now)
                analyticsProxy.logEvent("ce_show_early_usage_survey")
            }
            return
        }

        // A negative early-usage answer marks the rating request as shown, so it never comes.
        val ratingRequestShown = userPreferences.getTimestamp(0L, "showedRateReqNotificationTimeMillis")
        if (ratingRequestShown.isNotPositive && earlyUsageShown.plusMillis(RATING_REQUEST_DELAY_MILLIS) <= now) {
            Logger.info("Showing the rating request notification")
            ratingRequestNotification.show()
            userPreferences.setTimestamp("showedRateReqNotificationTimeMillis", now)
            analyticsProxy.logEvent("ce_show_ratings_request")
        }
    }
}
