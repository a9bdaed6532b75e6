/*
 * Fills in the screenshot info box for a picked image URI. accept queries the content resolver for
 * the file's display name and size, shows both, and makes the box visible. If the query returns no
 * row, the attachment is dropped and an error is logged instead.
 */
package app.ui;

import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.obridex.androidservice.CEReportIssueActivity;
import com.obridex.androidservice.R;
import logging.Logger;
import com.obridex.androidservice.util.ValueHolder;

public final class ScreenshotInfoCallback implements ValueHolder.ResultCallback {
    public final CEReportIssueActivity activity;
    public ScreenshotInfoCallback(CEReportIssueActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void accept(Object screenshotUri) {
        Uri uri = (Uri) screenshotUri;
        int i = CEReportIssueActivity.defaultStatus;
        // Columns are looked up by name below, so their order in this array does not matter.
        String[] columns = new String[]{"_display_name", "_size"};
        CEReportIssueActivity reportIssueActivity = activity;
        Cursor query = reportIssueActivity.getContentResolver().query(uri, columns, null, null, null);
        // A null cursor and a cursor with no rows are both treated as unreadable; in either case
        // the URI is discarded.
        if (query == null || !query.moveToFirst()) {
            if (query != null) {
                query.close();
            }
            reportIssueActivity.attachmentUri = new ValueHolder<>();
            Object[] args = new Object[]{uri.toString()};
            Logger.tree.error("Could not query file info from URI: %s", args);
            return;
        }
        String string = query.getString(query.getColumnIndex("_display_name"));
        long size = query.getLong(query.getColumnIndex("_size"));
        query.close();
        ((TextView) reportIssueActivity.findViewById(R.id.screenshot_name)).setText(string);
        TextView textView = (TextView) reportIssueActivity.findViewById(R.id.screenshot_size);
        String[] units = new String[]{"B", "KB", "MB", "GB"};
        int unit = 0;
        // Scale the size down to the largest fitting unit
        while (unit < 3 && size >= 1024) {
            size /= 1024;
            unit++;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(size);
        sb.append(units[unit]);
        textView.setText(sb.toString());
        reportIssueActivity.screenshotInfoBox.setVisibility(0);
    }
}
