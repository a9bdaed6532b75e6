package ability

import android.content.Context
import android.content.Intent
import com.obridex.androidservice.base.onboarding.ui.RequestPrivateDnsDisablementActivity
import javax.inject.Inject

/** Opens the screen that asks the user to turn Private DNS off. */
class RequestPrivateDnsToBeDisabled @Inject constructor(private val context: Context) {
    fun request() {
        context.startActivity(
            Intent(context, RequestPrivateDnsDisablementActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            })
    }
}
