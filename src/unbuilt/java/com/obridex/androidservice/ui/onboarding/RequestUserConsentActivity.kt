/*
 * An onboarding step that asks for user consent: onStart wires decline and agree buttons to a
 * shared listener type and renders the HTML request text. The base-class button handler records
 * consent in preferences, logs an analytics event and a log line, and closes the screen.
 */
package com.obridex.androidservice.ui.onboarding

import android.text.Html
import android.widget.TextView
import c9.ConsentClickListener
import com.obridex.androidservice.R
import d7.UninstallUserInterfaceHelper
import ek.d_2
import javax.inject.Inject
import p6.AnalyticsProxy
import q9.ConsentController
import s6.SharedPreferenceRepository
import y5.BaseStepActivity

/**
 * The four injected fields below are lateinit, so any use before injection throws
 * UninitializedPropertyAccessException.
 */
public class RequestUserConsentActivity : BaseStepActivity(3) {
    @Inject public lateinit var uninstallHelper: UninstallUserInterfaceHelper
    @Inject public lateinit var consentController: ConsentController
    @Inject public lateinit var analyticsProxy: AnalyticsProxy
    @Inject public lateinit var sharedPreferenceRepository: SharedPreferenceRepository
    public override val layoutResId: Int
        get() = R.layout.activity_request_user_consent
    public override val buttonId: Int
        get() = R.id.next_button

    public override fun onStart() {
        super.onStart()

        val declineButton = findViewById<TextView>(R.id.decline_button)
        val agreeButton = findViewById<TextView>(R.id.agree_button)
        val textView = findViewById<TextView>(R.id.text_view_1)

        // Both buttons get the same listener type; only the integer passed with the activity tells
        // them apart.
        declineButton.setOnClickListener(ConsentClickListener(this, 0))
        agreeButton.setOnClickListener(ConsentClickListener(this, 1))

        textView.text = Html.fromHtml(getString(R.string.user_consent_request_message), Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Records consent, then reports it to analytics, then finishes this activity without starting
     * another one or calling completeStep.
     */
    override fun onEnableClicked() {
        sharedPreferenceRepository.putBoolean("userConsentGiven", true)

        analyticsProxy.logEvent("ce_user_consent_agreed")

        d_2.a.g("User consent granted")

        finish()
    }

    public companion object {
        public const val DEFAULT_INDEX: Int = 0
    }
}
