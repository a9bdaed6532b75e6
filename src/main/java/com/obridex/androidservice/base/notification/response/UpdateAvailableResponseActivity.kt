/*
 * Handles a tap on the update-available notification without showing any screen of its own.
 * onCreate first injects its dependencies from the application component, then reads the
 * "updateAvailableResponse" extra. For the one known value it opens MainActivity in a fresh task
 * and logs an analytics event; any other value is only logged as a warning. Whenever the extra is
 * present the notification is cancelled, and in every case the activity ends by finishing and
 * removing its task.
 */
package com.obridex.androidservice.base.notification.response

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import analytics.AnalyticsLogger
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.MainActivity
import javax.inject.Inject
import logging.Logger
import app.notification.NotificationHelperHolder

class UpdateAvailableResponseActivity : Activity() {
    @Inject lateinit var analyticsProxy: AnalyticsLogger
    @Inject lateinit var updateAvailableNotification: NotificationHelperHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.debug("%s.onCreate()", UpdateAvailableResponseActivity::class.simpleName)

        // Injection has to happen before the intent is handled, because both fields are lateinit
        // and reading them earlier throws UninitializedPropertyAccessException; the cast fails
        // with ClassCastException if the application is not a CEApplication.
        application.let { application ->
            (application as CEApplication).appComponent.inject(this@UpdateAvailableResponseActivity)
        }

        // With no intent or no extra, nothing is opened or logged and the notification is left in
        // place.
        this.intent?.let { intent ->
            intent.getStringExtra("updateAvailableResponse")?.let { responseAction ->
                when (responseAction) {
                    "ce_update_available_notification" -> {
                        startActivity(Intent(this@UpdateAvailableResponseActivity, MainActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            // CLEAR_TASK only takes effect together with NEW_TASK, and with it any
                            // task already holding MainActivity is cleared, so the user lands on a
                            // single fresh MainActivity.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        })
                        analyticsProxy.logEvent("ce_update_available_notification")
                    }
                    else -> Logger.warn("Unknown response to updateAvailableNotification: '%s'", responseAction)
                }
                // Dismiss the notification that delivered this response
                updateAvailableNotification.notificationHelper.cancelNotification(NotificationHelperHolder.NOTIFICATION_ID)
            }
        }
        // Removing the task also takes this activity out of the recents list.
        finishAndRemoveTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("%s.onDestroy()", UpdateAvailableResponseActivity::class.simpleName)
    }
}
