package ability

import android.content.Context
import android.content.Intent
import com.obridex.androidservice.base.applock.ui.AppLockAccessLockedAppActivity
import javax.inject.Inject

/** Covers a locked app with the passcode screen, from the accessibility service. */
class AppLockLauncher @Inject constructor(private val context: Context) {
    fun launch(lockedPackage: String) {
        context.startActivity(
            Intent(context, AppLockAccessLockedAppActivity::class.java)
                .putExtra("currentLockedAppPackage", lockedPackage)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
