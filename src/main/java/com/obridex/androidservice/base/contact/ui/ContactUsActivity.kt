/*
 * Shows the contact screen and gives each of its five buttons its own ContactClickListener, built
 * with this activity and an index from 0 to 4. Injection goes through the application's component,
 * so the application must be a CEApplication.
 */
package com.obridex.androidservice.base.contact.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import analytics.AnalyticsLogger
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import contact.ContactClickListener
import app.preferences.PreferenceRepository
import javax.inject.Inject
import timber.log.Timber

class ContactUsActivity: Activity() {

    @Inject lateinit var preferenceRepository: PreferenceRepository
    @Inject lateinit var analytics: AnalyticsLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (this.application as CEApplication).appComponent.inject(this)

        Timber.d("ContactUsActivity.onCreate()")

        // The layout has to be set before the lookups below, or findViewById returns null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_contact_us)

        // Only the index tells the listeners apart: go_back 0, web_chat 1, email_us 2,
        // call_support 3, report_issue 4.
        findViewById<View>(R.id.go_back).setOnClickListener(ContactClickListener(this, 0))
        findViewById<View>(R.id.web_chat).setOnClickListener(ContactClickListener(this, 1))
        findViewById<View>(R.id.email_us).setOnClickListener(ContactClickListener(this, 2))
        findViewById<View>(R.id.call_support).setOnClickListener(ContactClickListener(this, 3))
        findViewById<View>(R.id.report_issue).setOnClickListener(ContactClickListener(this, 4))
    }

    companion object {

        const val DEFAULT_INDEX = 0
    }
}
