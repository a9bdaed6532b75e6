package ability

import android.content.Context
import android.content.Intent
import com.obridex.androidservice.CEEnableAdminOrUninstallActivity
import javax.inject.Inject

/** Opens the screen that asks for device admin (or offers the uninstall). */
class EnableAdminOrUninstallLauncher @Inject constructor(private val context: Context) {
    fun launch() {
        context.startActivity(
            Intent(context, CEEnableAdminOrUninstallActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            })
    }
}
