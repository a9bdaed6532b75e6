package com.obridex.androidservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import javax.inject.Inject;

import app.preferences.PreferenceRepository;

import app.ui.ReportIssueClickListener;
import app.ui.ScreenshotInfoCallback;

import com.obridex.androidservice.util.ValueHolder;

/**
 * Issue report form with free text and an optional screenshot picked through request code 1.
 */
public class CEReportIssueActivity extends Activity
{
    @Inject
    public PreferenceRepository issueReporter;

    public static final int defaultStatus = 0;

    public View          screenshotInfoBox;
    public EditText      issueText;
    /**
     * Replaced with a new Holder when a screenshot arrives, not mutated in place.
     */
    public ValueHolder<Uri> attachmentUri  = new ValueHolder<>();
    /**
     * When set, the activity closes the next time it resumes.
     */
    public boolean        finishOnResume = false;
    /**
     * Set when the empty-text warning is visible; the first edit afterwards clears it and restores
     * the border.
     */
    public boolean        emptyWarningShown = false;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick or a null intent leaves any earlier attachment unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            attachmentUri = new ValueHolder<>(uri);
            new ScreenshotInfoCallback(this).accept(uri);
        }
    }

    /**
     * Each button shares ReportIssueClickListener; the second argument, 0 to 4, tells it which
     * button fired and must stay in step with that listener.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((CEApplication) getApplication()).getAppComponent().inject(this);

        // set up content view
        setContentView(R.layout.activity_report_issue);

        // go back button
        findViewById(R.id.go_back).setOnClickListener(new ReportIssueClickListener(this, 0));

        // cancel button
        findViewById(R.id.cancel_button).setOnClickListener(new ReportIssueClickListener(this, 1));

        // send button
        findViewById(R.id.sendButton).setOnClickListener(new ReportIssueClickListener(this, 2));

        // attach button
        findViewById(R.id.attach_screenshot).setOnClickListener(new ReportIssueClickListener(this, 3));

        // remove attachment button
        findViewById(R.id.remove_screenshot_button).setOnClickListener(new ReportIssueClickListener(this, 4));

        // set up views
        screenshotInfoBox = findViewById(R.id.screenshot_info_box);
        issueText = findViewById(R.id.issue_text);

        // text change listener to remove the empty text warning and border
        issueText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // The flag check makes the background and visibility reset run once per warning,
                // not on every keystroke.
                if (emptyWarningShown) {
                    issueText.setBackground(getDrawable(R.drawable.basic_border));
                    CEReportIssueActivity.this.findViewById(R.id.empty_warning).setVisibility(View.GONE);
                    emptyWarningShown = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (finishOnResume) {
            finish();
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }
}
