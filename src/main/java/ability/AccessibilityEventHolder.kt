package ability

import accessibility.AppAccessInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.obridex.androidservice.base.accessibility.AccessibilityBrokenActivity
import com.obridex.androidservice.base.accessibility.AppAccessibilityService
import com.obridex.androidservice.base.accessibility.RequestAccessibilityActivity
import javax.inject.Inject

/**
 * The accessibility service as the monitor sees it: whether it runs, whether it is turned on in
 * the settings, and the two screens that get it back (turn it on; turn it off and on again).
 */
class AccessibilityEventHolder @Inject constructor(
    private val context: Context,
    private val appAccessInfo: AppAccessInfo,
) {
    val isActive: Boolean
        get() = appAccessInfo.isActive

    /** Whether the settings list our service as turned on. */
    fun isEnabledInSettings(): Boolean {
        val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        val ours = ComponentName(context, AppAccessibilityService::class.java)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == ours }
    }

    fun requestAccessibility() = launch(RequestAccessibilityActivity::class.java)

    fun showAccessibilityBroken() = launch(AccessibilityBrokenActivity::class.java)

    private fun launch(clazz: Class<*>) {
        context.startActivity(
            Intent(context, clazz).apply {
                // SINGLE_TOP: a screen already in front gets the intent instead of being recreated.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            })
    }
}
