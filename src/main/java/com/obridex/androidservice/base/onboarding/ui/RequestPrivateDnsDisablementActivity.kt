/*
 * Onboarding screen that asks the user to turn off Private DNS. The base activity supplies the
 * layout and button through the overridden hooks and calls performAction when the button is
 * pressed. That call records the current time as the start of a disablement timer, opens the
 * wireless settings screen and closes this screen. onCreate injects the preference repository, and
 * onStart fills in the formatted message.
 */
package com.obridex.androidservice.base.onboarding.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.widget.TextView
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import javax.inject.Inject
import app.preferences.PreferenceRepository
import clock.currentTimestamp
import app.ui.SimpleButtonActivity

class RequestPrivateDnsDisablementActivity : SimpleButtonActivity() {

    @Inject lateinit var preferenceRepository: PreferenceRepository

    override fun getButtonId() = R.id.enable_button

    override fun getLayoutId() = R.layout.activity_disable_private_dns

    override fun performAction() = onNextClicked()

    fun onNextClicked() {
        with(Intent(Settings.ACTION_WIRELESS_SETTINGS)) {
            // EXCLUDE_FROM_RECENTS keeps the settings screen opened from here out of the recents
            // list.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            // The timer start is stored before the settings screen opens, so it is recorded even
            // if the user backs out of settings without changing anything.
            preferenceRepository.setPrivateDnsDisablementTimerStartedMillis(currentTimestamp(preferenceRepository))
            startActivity(this)
        }
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        application.let { application ->
            (application as CEApplication).appComponent.inject(this@RequestPrivateDnsDisablementActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        // Setting the text in onStart re-applies the HTML-formatted message each time the screen
        // becomes visible.
        findViewById<TextView>(R.id.text_view_1).text =
                Html.fromHtml(getString(R.string.private_dns_message), Html.FROM_HTML_MODE_LEGACY)
    }

}
