/*
 * One onboarding screen: the base class builds the screen from the given layout and button, the
 * button starts the VPN permission screen in a new task and then marks this step complete, and
 * onStart fills in the HTML message.
 */
package com.obridex.androidservice.ui.onboarding

import android.content.Intent
import android.text.Html
import android.widget.TextView
import com.obridex.androidservice.R
import x5.BaseOnboardingActivity

/**
 * Onboarding step that shows the VPN message and continues to [CEGetVPNPermissionActivity].
 */
public class CEEnableVPNActivity : BaseOnboardingActivity() {
    public override val layoutResId: Int
        get() = R.layout.activity_vpn
    public override val buttonId: Int
        get() = R.id.enable_button

    override fun onEnableClicked() {
        startActivity(
            Intent(
                this,
                CEGetVPNPermissionActivity::class.java
            ).apply {
                // NEW_TASK starts a new task, CLEAR_TOP drops any activities above an existing
                // instance, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            }
        )

        completeStep()
    }

    public override fun onStart() {
        super.onStart()

        val textView1 = findViewById<TextView>(R.id.text1)

        // This runs in onStart, so the text is set again every time the screen becomes visible.
        textView1.text = Html.fromHtml(getString(R.string.vpn_message), Html.FROM_HTML_MODE_LEGACY)
    }
}
