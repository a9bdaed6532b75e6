/*
 * Handles the issue report screen's buttons by index: closing the screen, sending the report,
 * picking a screenshot and removing the picked one. Sending first rejects an empty description,
 * then appends device details. It builds a send-multiple intent whose attachments are the log
 * file, when one exists, plus any held screenshot, and offers a chooser of mail apps. The held
 * screenshot lives in the activity's attachmentUri, which the default case replaces with an empty
 * holder.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;

import com.obridex.androidservice.CEReportIssueActivity;
import com.obridex.androidservice.R;
import logging.FileLoggingHelper;
import sessionStore.AnimationAction;
import com.obridex.androidservice.util.ValueHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Represents an OnClick listener.
 */
public final class ReportIssueClickListener implements View.OnClickListener {
    /**
     * 0 and 1 close the screen, 2 sends, 3 opens the image picker, and any other value removes the
     * attachment.
     */
    public final int index;
    public final CEReportIssueActivity activity;
    public ReportIssueClickListener(CEReportIssueActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                int i = CEReportIssueActivity.defaultStatus;
                activity.finish();
                return;
            case 1:
                int i2 = CEReportIssueActivity.defaultStatus;
                activity.finish();
                return;
            case 2:
                String description = activity.issueText.getText().toString();
                // An empty description stops the send. The field gets a red border, the warning
                // becomes visible (0 is View.VISIBLE), and emptyWarningShown records that the
                // warning is showing.
                if (description.isEmpty()) {
                    activity.issueText.setBackground(activity.getDrawable(R.drawable.basic_border_red));
                    activity.findViewById(R.id.empty_warning).setVisibility(0);
                    activity.emptyWarningShown = true;
                    return;
                }
                String format = description + String.format("\n\nUsername: %s\nPlatform: Android\nManufacturer: %s\nModel: %s\nExampleCo Version: %s\nAndroid OS Version: %s\nSDK Version: %s\n", activity.issueReporter.getUser(), Build.MANUFACTURER, Build.MODEL, "5.28.6", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                CEReportIssueActivity reportIssueActivity = activity;
                // The subject string depends on whether the reply-request checkbox is ticked.
                String string = reportIssueActivity.getString(((CheckBox) reportIssueActivity.findViewById(R.id.request_reply)).isChecked() ? R.string.report_issue_request_reply_subject : R.string.report_issue_email_subject);
                SimpleDateFormat timestampFormat = FileLoggingHelper.DATE_FORMAT;
                String logFilePath = FileLoggingHelper.LogFilePaths.getLogFilePath(activity);
                File file = new File(logFilePath);
                Uri uri = null;
                // The log file is attached only when it exists as a regular file. Otherwise uri
                // stays null, and the intent carries no data URI and no log entry in the stream
                // list.
                if (file.isFile() && file.exists()) {
                    uri = FileProvider.getUriForFile(activity, "com.obridex.androidservice.logFileProvider", file);
                }
                intent.setDataAndType(uri, "message/rfc822");
                // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving
                // app read the content URIs.
                intent.setFlags(1);
                ArrayList arrayList = new ArrayList();
                if (uri != null) {
                    arrayList.add(uri);
                }
                // The attachment list is handed to AnimationAction only when a screenshot URI is
                // held.
                activity.attachmentUri.ifPresent(new AnimationAction(1, arrayList));
                intent.putExtra("android.intent.extra.STREAM", arrayList);
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@exampleco.example"});
                intent.putExtra("android.intent.extra.SUBJECT", string);
                intent.putExtra("android.intent.extra.TEXT", format);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.email_us_choose_email_app)));
                activity.finishOnResume = true;
                return;
            case 3:
                int i3 = CEReportIssueActivity.defaultStatus;
                // Request code 1 identifies this pick when the result comes back to the activity.
                activity.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                return;
            default:
                int i4 = CEReportIssueActivity.defaultStatus;
                // Replaces the held screenshot with an empty ValueHolder and hides the info box (8
                // is View.GONE).
                activity.attachmentUri = new ValueHolder<>();
                activity.screenshotInfoBox.setVisibility(8);
                return;
        }
    }
}
