package com.obridex.androidservice.base.accessibility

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

/**
 * Shown when the accessibility service is turned on in the settings but has stopped running: the
 * user is told to turn it off and on again, and the button opens the accessibility settings. The
 * time the screen was shown is stored.
 */
class AccessibilityBrokenActivity : SimpleButtonActivity() {

    @Inject lateinit var preferenceRepository: PreferenceRepository

    override fun getButtonId() = R.id.enable_button

    override fun getLayoutId() = R.layout.activity_accessibility_broken

    override fun performAction() {
        with(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
        preferenceRepository.setAccessibilitySettingsStartedMillis(currentTimestamp(preferenceRepository))
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as CEApplication).appComponent.inject(this)
        preferenceRepository.setLastAccessibilityBrokenShownMillis(currentTimestamp(preferenceRepository))
    }

    override fun onStart() {
        super.onStart()
        findViewById<TextView>(R.id.text_view_1).text =
                Html.fromHtml(getString(R.string.accessibility_broken_message), Html.FROM_HTML_MODE_LEGACY)
    }
}
