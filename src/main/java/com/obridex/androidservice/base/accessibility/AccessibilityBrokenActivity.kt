package com.obridex.androidservice.base.accessibility

import android.os.Bundle
import com.obridex.androidservice.R
import clock.currentTimestamp

/**
 * Shown when the accessibility service is turned on in the settings but has stopped running: the
 * user is told to turn it off and on again, and the button opens the accessibility settings as the
 * request screen's does. The time the screen was shown is stored.
 */
class AccessibilityBrokenActivity : RequestAccessibilityActivity() {

    override fun getLayoutId() = R.layout.activity_accessibility_broken

    override val messageId = R.string.accessibility_broken_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceRepository.setLastAccessibilityBrokenShownMillis(currentTimestamp(preferenceRepository))
    }
}
