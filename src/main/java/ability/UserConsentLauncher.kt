package ability

import android.content.Context
import android.content.Intent
import com.obridex.androidservice.base.onboarding.ui.RequestUserConsentActivity
import javax.inject.Inject

/** Opens the consent screen from the monitor, which has no activity of its own. */
class UserConsentLauncher @Inject constructor(private val context: Context) {
    fun launch() {
        context.startActivity(
            Intent(context, RequestUserConsentActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a non-activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            })
    }
}
