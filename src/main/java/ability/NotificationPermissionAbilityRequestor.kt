package ability

import android.content.Context
import android.content.Intent
import com.obridex.androidservice.base.notification.RequestNotificationPermissionActivity
import javax.inject.Inject
import logging.Logger

/** Opens the screen that asks for the notification permission (or sends the user to settings). */
class NotificationPermissionAbilityRequestor @Inject constructor(private val context: Context) {
    /** [from] names the caller for the log; the monitor passes null. */
    fun requestNotificationPermission(from: String?) {
        Logger.info("NotificationPermissionAbilityRequestor: requesting notification permission, from='%s'", from)
        context.startActivity(
            Intent(context, RequestNotificationPermissionActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            })
    }
}
