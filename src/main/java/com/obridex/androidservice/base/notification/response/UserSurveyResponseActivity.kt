/*
 * Handles taps on two notifications, the early usage survey and the rating request, without
 * showing a screen. After injection, onCreate reads the "earlyUsageSurveyResponse" extra, and the
 * "ratingRequestResponse" extra is read when the survey extra is absent. Each branch takes
 * analytics, preferences and context from its injected notifier. A known answer records a
 * SurveyResponseCallback on the preference repository when one is present and logs the matching
 * event; unknown answers are only logged. The notifier's notification is then cancelled, and the
 * activity always finishes and removes its task.
 */
package com.obridex.androidservice.base.notification.response

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import javax.inject.Inject
import logging.Logger
import app.notification.NotificationContextMonitor
import app.notification.NotificationContextProvider
import app.notify.EarlyUsageNotifier
import app.notify.RatingRequestNotifier
import app.notify.SurveyResponseCallback
import app.preferences.UserPreferences
import clock.currentTimestamp

class UserSurveyResponseActivity : Activity() {

    @Inject lateinit var earlyUsageNotificationResponseHandler: EarlyUsageNotifier
    @Inject lateinit var ratingRequestNotificationResponseHandler: RatingRequestNotifier

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.debug("UserSurveyResponseActivity.onCreate()")

        // Both handler fields are lateinit, so injection must come before the intent is read.
        application.let { application ->
            (application as CEApplication).appComponent.inject(this@UserSurveyResponseActivity)
        }

        this.intent?.let { intent ->
            intent.getStringExtra("earlyUsageSurveyResponse")?.let { responseAction ->

                val handler = earlyUsageNotificationResponseHandler
                // The branch uses the notifier's own analytics and preference objects rather than
                // separately injected ones.
                val analyticsProxy = handler.analyticsProxy
                val preferenceProvider = handler.userPreferences
                if (responseAction == "ce_positive_early_usage_survey") {
                    val context = handler.context
                    val message = context.getString(R.string.early_usage_survey_positive_toast_message)
                    // The toast uses the handler's context, not this activity, so it can still
                    // show after this activity has finished.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    // ifPresent runs the callback only when a repository is found; otherwise the
                    // response is not recorded, but the toast and the analytics event still
                    // happen. Early-usage answers pass 0 as the second argument, and rating
                    // answers pass 1.
                    preferenceProvider.findUserPreferenceRepository().ifPresent(SurveyResponseCallback("ce_positive_early_usage_survey", 0))
                    analyticsProxy.logEvent("ce_positive_early_usage_survey")
                } else if (responseAction == "ce_negative_early_usage_survey") {
                    // A user unhappy this early is not asked for a rating later: the rating request
                    // counts as shown now.
                    preferenceProvider.findUserPreferenceRepository().ifPresent { userPreferences ->
                        (userPreferences as UserPreferences).setTimestamp("showedRateReqNotificationTimeMillis",
                                currentTimestamp(handler.userPreferences.preferenceRepository))
                    }
                    // The rating timestamp is written before the survey answer is recorded, and
                    // both writes skip when no repository is found.
                    preferenceProvider.findUserPreferenceRepository().ifPresent(SurveyResponseCallback("ce_negative_early_usage_survey", 0))
                    analyticsProxy.logEvent("ce_negative_early_usage_survey")
                } else {
                    // An unknown answer records nothing, but the notification is still cancelled
                    // below.
                    Logger.warn("Unknown response to early usage survey notification: '%s'", responseAction)
                }
                // Dismiss the survey notification
                handler.earlyUsageSurveyNotification.notificationHelper.cancelNotification(NotificationContextProvider.NOTIFICATION_ID)

            } ?: intent.getStringExtra("ratingRequestResponse")?.let { responseAction ->

                val handler = ratingRequestNotificationResponseHandler
                val analyticsProxy = handler.analyticsProxy
                val preferenceProvider = handler.userPreferences
                if (responseAction == "ce_positive_ratings_request") {
                    val marketIntent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.obridex.androidservice"))
                    // NEW_TASK lets the store activity start even when handler.context is not an
                    // Activity context.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    handler.context.startActivity(marketIntent)
                    preferenceProvider.findUserPreferenceRepository().ifPresent(SurveyResponseCallback("ce_positive_ratings_request", 1))
                    analyticsProxy.logEvent("ce_positive_ratings_request")
                } else if (responseAction == "ce_negative_ratings_request") {
                    preferenceProvider.findUserPreferenceRepository().ifPresent(SurveyResponseCallback("ce_negative_ratings_request", 1))
                    analyticsProxy.logEvent("ce_negative_ratings_request")
                } else {
                    Logger.warn("Unknown response to rating request notification: '%s'", responseAction)
                }
                // Dismiss the rating request notification
                handler.ratingRequestNotification.notificationHelper.cancelNotification(NotificationContextMonitor.NOTIFICATION_ID)

            }
        }
        // Reached whether or not either extra was present.
        finishAndRemoveTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("UserSurveyResponseActivity.onDestroy()")
    }
}
