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
 * Onboarding screen asking the user to turn on the app's accessibility service: its button opens
 * the accessibility settings and stores the time they were opened.
 */
open class RequestAccessibilityActivity : SimpleButtonActivity() {

    @Inject lateinit var preferenceRepository: PreferenceRepository

    /** The explanation shown above the button. */
    protected open val messageId = R.string.accessibility_request_message

    override fun getButtonId() = R.id.enable_button

    override fun getLayoutId() = R.layout.activity_request_accessibility

    override fun performAction() {
        with(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
        // Stored as soon as settings open, not when the user comes back.
        preferenceRepository.setAccessibilitySettingsStartedMillis(currentTimestamp(preferenceRepository))
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as CEApplication).appComponent.inject(this)
    }

    override fun onStart() {
        super.onStart()
        findViewById<TextView>(R.id.text_view_1).text =
                Html.fromHtml(getString(messageId), Html.FROM_HTML_MODE_LEGACY)
    }
}
