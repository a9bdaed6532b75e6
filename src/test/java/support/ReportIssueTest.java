package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.CEReportIssueActivity;
import com.obridex.androidservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import logging.FileLoggingHelper;
import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {
    private static final Uri SHOT = Uri.parse("content://media/external/images/media/42");

    private ActivityController<CEReportIssueActivity> controller;
    private CEReportIssueActivity screen;

    @Before
    public void openReportScreen() throws Exception {
        // FileProvider caches each authority's roots in a static map, while every Robolectric test
        // gets a new data folder: start each test with an empty cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        AndroidKeyStoreStandIn.install();
        CEApplication app = (CEApplication) RuntimeEnvironment.getApplication();
        app.getAppComponent().getPreferenceRepository().setUser("alice@example.com");
        File log = new File(FileLoggingHelper.LogFilePaths.getLogFilePath(app));
        log.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(log)) {
            out.write("a log line\n");
        }
        controller = Robolectric.buildActivity(CEReportIssueActivity.class).setup();
        screen = controller.get();
    }

    /** The gallery's side of the picked image: its name and size. */
    public static final class PickedImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor info = new MatrixCursor(new String[]{"_display_name", "_size"});
            info.addRow(new Object[]{"shot.png", 2048L});
            return info;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void pickScreenshot() {
        screen.findViewById(R.id.attach_screenshot).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        Robolectric.buildContentProvider(PickedImages.class).create("media");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(SHOT));
    }

    private Intent sentEmail() {
        screen.findViewById(R.id.sendButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theReportEmailCarriesTheTextTheLogAndTheScreenshot() {
        pickScreenshot();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.screenshot_info_box).getVisibility());
        assertEquals("shot.png", ((TextView) screen.findViewById(R.id.screenshot_name)).getText().toString());
        assertEquals("2KB", ((TextView) screen.findViewById(R.id.screenshot_size)).getText().toString());

        ((EditText) screen.findViewById(R.id.issue_text)).setText("The filter stopped");
        Intent email = sentEmail();

        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("support@exampleco.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Obridex issue report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("The filter stopped\n\nUsername: alice@example.com\n"));
        ArrayList<Uri> attachments = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attachments.size());
        assertEquals("com.obridex.androidservice.logFileProvider", attachments.get(0).getAuthority());
        assertTrue(attachments.get(0).getPath().endsWith("CE_Log.log"));
        assertEquals(SHOT, attachments.get(1));

        // Back from the e-mail app, the form closes.
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRemovedScreenshotIsNotAttached() {
        pickScreenshot();
        screen.findViewById(R.id.remove_screenshot_button).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.screenshot_info_box).getVisibility());

        ((EditText) screen.findViewById(R.id.issue_text)).setText("No screenshot");
        ArrayList<Uri> attachments = sentEmail().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attachments.size());
        assertEquals("com.obridex.androidservice.logFileProvider", attachments.get(0).getAuthority());
    }

    @Test
    public void anEmptyReportShowsTheWarningAndSendsNothing() {
        screen.findViewById(R.id.sendButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_warning).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Typing clears the warning.
        ((EditText) screen.findViewById(R.id.issue_text)).setText("x");
        assertEquals(View.GONE, screen.findViewById(R.id.empty_warning).getVisibility());
    }
}
