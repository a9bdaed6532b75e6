/*
 * An onboarding step that shows an HTML message and, on the button, records a start timestamp,
 * opens the system wireless settings in a new task, and then completes the step.
 */
package com.obridex.androidservice.ui.onboarding

import android.content.Intent
import android.provider.Settings
import android.text.Html
import android.widget.TextView
import com.obridex.androidservice.R
import javax.inject.Inject
import s6.SharedPreferenceRepository
import w5.ElapsedTimeHelper
import y5.BaseStepActivity

public class RequestPrivateDnsDisablementActivity : BaseStepActivity(2) {
    /**
     * Injected; it must be set before onEnableClicked runs, or the lateinit access throws.
     */
    @Inject public lateinit var sharedPreferenceRepository: SharedPreferenceRepository

    public override val layoutResId: Int
        get() = R.layout.activity_disable_private_dns
    public override val buttonId: Int
        get() = R.id.enable_button

    public override fun onStart() {
        super.onStart()

        findViewById<TextView>(R.id.text_view_1).text =
            Html.fromHtml(getString(R.string.private_dns_message), Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onEnableClicked() {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        }

        // The timestamp is saved before the settings screen opens, so the value is already stored
        // by the time this activity loses focus.
        sharedPreferenceRepository.putLong(
            "privateDnsDisablementTimerStartedMillis",
            ElapsedTimeHelper.currentTimeMillis(sharedPreferenceRepository),
        )

        startActivity(intent)

        // completeStep runs right after the settings activity is launched, without waiting for it
        // to return.
        completeStep()
    }
}
