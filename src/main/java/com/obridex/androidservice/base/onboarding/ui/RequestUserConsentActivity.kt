/*
 * Onboarding screen that asks the user for consent. The base activity supplies the layout and the
 * next button, and a press on that button calls performAction. That call marks consent as given in
 * prefs, logs an analytics event and finishes the screen. onStart attaches a ConsentDialogListener
 * to the decline and agree buttons, and it renders the consent message from an HTML string
 * resource. onCreate injects the analytics logger and the other fields.
 */
package com.obridex.androidservice.base.onboarding.ui

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import analytics.AnalyticsLogger
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import app.consent.ConsentDialogListener
import dialog.StyledAlertDialogBuilder
import javax.inject.Inject
import logging.Logger
import app.settings.ui.UninstallUserInterfaceHelper
import app.ui.SimpleButtonActivity

class RequestUserConsentActivity : SimpleButtonActivity() {

    @Inject lateinit var httpClientHolder: UninstallUserInterfaceHelper
    @Inject lateinit var consentHandler: StyledAlertDialogBuilder
    @Inject lateinit var analyticsProxy: AnalyticsLogger

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getButtonId() = R.id.next_button

    override fun getLayoutId() = R.layout.activity_request_user_consent

    override fun performAction() = onNextClicked()

    fun onNextClicked() {
        // Consent is stored first, so it is kept even if logging the event or finishing fails.
        prefs.markUserConsentGiven()
        analyticsProxy.logEvent("ce_user_consent_agreed")
        Logger.info("User consent granted")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // analyticsProxy is lateinit and is only read in onNextClicked, so injecting here covers
        // it before any button press.
        application.let { application ->
            (application as CEApplication).appComponent.inject(this@RequestUserConsentActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        // The second argument selects the action: 0 for decline, 1 for agree
        with(findViewById<TextView>(R.id.decline_button)) {
            // The listeners are created anew on each onStart and replace the earlier ones, so each
            // button keeps exactly one listener.
            setOnClickListener(ConsentDialogListener(this@RequestUserConsentActivity, 0))
        }
        with(findViewById<TextView>(R.id.agree_button)) {
            setOnClickListener(ConsentDialogListener(this@RequestUserConsentActivity, 1))
        }

        // The message is rendered as HTML in legacy mode so that markup in the string resource
        // shows as formatting.
        findViewById<TextView>(R.id.text_view_1).text =
                Html.fromHtml(getString(R.string.user_consent_request_message), Html.FROM_HTML_MODE_LEGACY)
    }
}
