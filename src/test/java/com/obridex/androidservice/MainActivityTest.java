/*
 * Tests the launcher screen against a local backend server started for each test. Each test
 * launches the activity from the package manager's launch intent, drives it by clicking views, and
 * waits on the main looper until the screen or shared app state shows the expected result. The
 * server's base URL reaches the app through a system property. MonitorState and
 * PreferenceRepository come from the app component and are read and set directly to steer and
 * observe the monitor loop. Started activities are drained from the application's shadow queue by
 * predicate, so intents the monitor starts in between do not break the checks.
 */
package com.obridex.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.MainLooper.idle;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.BackendUrl;

import app.monitor.MonitorState;
import app.pdl.edi.AppStorageDir;
import app.preferences.PreferenceRepository;

import backend.BackendServer;

import com.obridex.androidservice.base.contact.ui.ContactUsActivity;
import com.obridex.androidservice.iap.ui.SignUpActivity;
import com.obridex.androidservice.pdl.edi.suggestion.Suggestion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The app's launcher screen against the backend stand-in: sign-in, the hidden API switch, refresh,
 * the status lines, the main buttons and switch user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer backend;
    private CEApplication app;
    private PreferenceRepository prefs;
    private MonitorState monitorState;
    private MainActivity activity;

    /**
     * The server is started and its URL put in BackendUrl.PROPERTY before any screen is launched,
     * so API calls made by the activities during the test go to it.
     */
    @Before
    public void setUp() throws Exception {
        backend = BackendServer.fromDefaultData().start();
        // The DNS-over-HTTPS URL points at port 1 on the loopback address, so any lookup the app
        // makes that way stays on this machine.
        backend.setDohUrl("https://127.0.0.1:1/dns-query");
        System.setProperty(BackendUrl.PROPERTY, backend.baseUrl());
        AndroidKeyStoreStandIn.install();
        app = (CEApplication) RuntimeEnvironment.getApplication();
        prefs = app.getAppComponent().getPreferenceRepository();
        monitorState = app.getAppComponent().getMonitorState();
    }

    @After
    public void tearDown() {
        // The app's process ends with the test: its coroutines, the monitor loop among them, stop.
        CoroutineScopeKt.cancel(app.getAppComponent().getAppCoroutineScopeProvider().scope, null);
        // Cleared so that no later test inherits this test's server URL.
        System.clearProperty(BackendUrl.PROPERTY);
        backend.stop();
    }

    /**
     * Checks first that the package manager's launch intent names MainActivity, so the manifest's
     * launcher entry is tested too; idle() then runs work posted while the activity was set up.
     */
    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
    }

    /** Runs the main looper, its clock 100 ms on each round, until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline is wall-clock time while each round moves the looper's clock by 100
        // ms, so background threads get real time from the 10 ms sleeps and delayed posts get
        // simulated time.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that first holds on the
            // round that passes the deadline still succeeds.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Fills both fields and clicks sign-in without waiting; callers wait for whichever outcome
     * they expect, whether a dialog, a toast or the main screen.
     */
    private void typeAndSignIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.username_text)).setText(username);
        ((EditText) activity.findViewById(R.id.password_text)).setText(password);
        activity.findViewById(R.id.signin_button).performClick();
    }

    /** Launches the app signed out and signs in through its screen; waits for the main screen. */
    private void signIn(String username, String password) throws InterruptedException {
        launch();
        typeAndSignIn(username, password);
        // text_user is absent before sign-in, as the first test checks, so its appearance marks
        // the main screen.
        waitFor("the main screen", () -> activity.findViewById(R.id.text_user) != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** The next activity the app started that matches; others (the monitor's) are passed over. */
    private Intent started(Predicate<Intent> which) {
        // Each getNextStartedActivity call takes one intent off the queue, so passed-over intents
        // are consumed and a later call cannot find them; with no match the queue ends empty and
        // the test fails.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (which.test(intent)) {
                return intent;
            }
        }
        throw new AssertionError("no such activity was started");
    }

    /**
     * Matches on the component's class name; implicit intents with no component are skipped.
     */
    private Intent started(Class<?> screen) {
        return started(intent -> intent.getComponent() != null
                && screen.getName().equals(intent.getComponent().getClassName()));
    }

    /**
     * Finds the intent by its data string, then checks that its action is ACTION_VIEW.
     */
    private void startedUrl(String url) {
        assertEquals(Intent.ACTION_VIEW, started(intent -> url.equals(intent.getDataString())).getAction());
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Switches to another account through the switch-user screen. */
    private void switchUser(String username, String password) throws InterruptedException {
        activity.findViewById(R.id.text_switch_user).performClick();
        typeAndSignIn(username, password);
        waitFor("the main screen of " + username,
                () -> activity.findViewById(R.id.text_user) != null && username.equals(text(R.id.text_user)));
    }

    private void refresh() throws InterruptedException {
        // Forgets earlier dialogs, so dialogMessage after the refresh can only read a dialog this
        // refresh showed.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.refresh_button).performClick();
        waitFor("the refresh to end",
                () -> activity.findViewById(R.id.progress_bar_holder).getVisibility() == View.GONE);
        // The "settings refreshed" bar slides in and out over 2.4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The screen must no longer report itself busy once the refresh and its bar are done.
        assertFalse(activity.busy);
    }

    /**
     * A second launch after sign-in shows the main screen at once, so the signed-in account
     * outlives the activity.
     */
    @Test
    public void signingInShowsTheAccountAndTheLauncherKeepsIt() throws InterruptedException {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signup_group).getVisibility());
        assertNull(activity.findViewById(R.id.text_user));

        signIn("active.user", "active-pass-1");

        assertEquals("active.user", text(R.id.text_user));
        assertEquals("Alex Active", text(R.id.real_name).trim());
        assertEquals(string(R.string.version_status_family_filter), text(R.id.filter_status_text));
        assertFalse(text(R.id.main_service_status_text).isEmpty());

        launch();
        assertEquals("active.user", text(R.id.text_user));
    }

    @Test
    public void signInProblemsGetTheirDialogs() throws InterruptedException {
        launch();
        // A blank username with an empty password gets its dialog with no wait, so the check
        // happens at once on the screen.
        typeAndSignIn(" ", "");
        assertEquals(string(R.string.empty_username_password_message), dialogMessage());

        typeAndSignIn("active.user", "wrong-pass");
        waitFor("the wrong-password dialog",
                () -> string(R.string.invalid_username_password_message).equals(dialogMessage()));
        // A rejected password also clears the password field.
        assertEquals("", text(R.id.password_text));

        // With the server stopped, the sign-in cannot connect and shows the no-connection dialog;
        // the sign-in button is still there, so the screen stays on the form.
        backend.stop();
        typeAndSignIn("active.user", "active-pass-1");
        waitFor("the connection-problem dialog", () -> string(R.string.no_conn).equals(dialogMessage()));
        assertNotNull(activity.findViewById(R.id.signin_button));
    }

    /**
     * These fixed username and password pairs do not sign in: they switch between test and
     * production APIs, request a monitor reset, show a toast with the new mode and clear the
     * username field.
     */
    @Test
    public void theHiddenApiSwitchFlipsTheMode() throws InterruptedException {
        launch();
        typeAndSignIn("testAPImode", "do API switch");
        assertTrue(prefs.isUseTestApis());
        assertTrue(monitorState.resetRequested);
        assertEquals(string(R.string.switched_api_mode_test), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.username_text));

        typeAndSignIn("prodAPImode", "do API switch");
        assertFalse(prefs.isUseTestApis());
        assertEquals(string(R.string.switched_api_mode_production), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshUpdatesTheScreenUpgradesAFreeAccountAndStopsAnInactiveOne() throws InterruptedException {
        signIn("active.user", "active-pass-1");
        // Changes the account's filter level on the server between sign-in and refresh, so the new
        // status text shows that refresh read fresh data.
        backend.account("active.user").filter.cleanBrowsingLevel = "Adult Filter";
        refresh();
        assertEquals(string(R.string.version_status_adult_filter), text(R.id.filter_status_text));

        switchUser("free.user", "free-pass-1");
        refresh();
        // For a free account, refresh starts sign-up in upgrade mode.
        assertTrue(started(SignUpActivity.class).getBooleanExtra("isForUpgrade", false));

        switchUser("inactive.user", "inactive-pass-1");
        // Set to true by hand so the check below shows that refreshing an inactive account turns
        // monitoring off.
        monitorState.monitoringActive = true;
        refresh();
        assertEquals(string(R.string.no_services_message_not_installed), dialogMessage());
        assertFalse(monitorState.monitoringActive);
    }

    @Test
    public void theStatusLinesRender() throws InterruptedException {
        signIn("active.user", "active-pass-1");
        assertEquals("Screen Accountability", text(R.id.main_service_name_text));
        assertEquals(app.getString(R.string.version_number_template, "5.28.6"), text(R.id.version_readout));

        // The monitor loop's block reason, with its fix-it link: once the user has consented,
        // accessibility is the next step.
        prefs.markUserConsentGiven();
        waitFor("the accessibility reason", () -> text(R.id.main_service_status_text)
                .startsWith("Monitoring is stopped: the Obridex accessibility service is not turned on."));
        // Clicking the reason opens the accessibility settings and records a start time.
        activity.findViewById(R.id.main_service_status_text).performClick();
        started(intent -> Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(intent.getAction()));
        assertTrue(prefs.getAccessibilitySettingsStartedMillis().instantMillis > 0);

        // Monitoring on, with the screenshot count: the loop is paused (as the UI pauses it) and
        // its reason cleared.
        synchronized (monitorState) {
            monitorState.delayMillis = 120_000L;
        }
        waitFor("the monitor loop to pause", () -> monitorState.delayMillis == 0);
        synchronized (monitorState) {
            monitorState.currentBlockReason = null;
        }
        // Two timestamps within the last second make the count of 2 in the status text.
        long now = System.currentTimeMillis();
        activity.taskRunner.getUserPreferenceRepository()
                .addPlaceholderList("screenshotTimestamps", Arrays.asList(now - 1000, now));
        waitFor("the screenshot count", () -> text(R.id.main_service_status_text)
                .equals("Monitoring is on. 2 images have been captured."));
    }

    @Test
    public void eachMainButtonStartsWhatItNames() throws InterruptedException {
        launch();
        EditText password = activity.findViewById(R.id.password_text);
        activity.findViewById(R.id.show_hide_password_button).performClick();
        // After the toggle, the password is no longer masked by PasswordTransformationMethod.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.forgot_password_text).performClick();
        startedUrl("https://my.service.example/#/forgot-password");
        // Uninstall asks the system to delete the app's own package through ACTION_DELETE with a
        // package: URI.
        activity.findViewById(R.id.uninstall_button).performClick();
        assertEquals("package:com.obridex.androidservice",
                started(intent -> Intent.ACTION_DELETE.equals(intent.getAction())).getDataString());

        signIn("active.user", "active-pass-1");
        activity.findViewById(R.id.go_to_my_account).performClick();
        assertEquals(string(R.string.view_my_account_message), dialogMessage());
        // The companion app isn't installed: its dialog offers it from the store.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obridex.victoryandroid"))
                .setPackage("com.android.vending");
        // Registers an activity for the store intent, so the dialog's positive button finds an app
        // to handle it.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        activity.findViewById(R.id.view_report).performClick();
        assertEquals(string(R.string.view_my_activity_victory_message_not_installed), dialogMessage());
        // Pressing the positive button and idling lets the store intent reach the queue before it
        // is looked up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        started(intent -> "market://details?id=com.obridex.victoryandroid".equals(intent.getDataString()));
        activity.findViewById(R.id.set_up_another_device).performClick();
        // Setting up another device goes through a chooser; the subject is on the wrapped intent
        // in EXTRA_INTENT, not on the chooser itself.
        Intent chooser = started(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        assertEquals(string(R.string.set_up_device_email_subject),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        activity.findViewById(R.id.contact_us).performClick();
        started(ContactUsActivity.class);
        activity.findViewById(R.id.go_to_settings).performClick();
        started(CESettingsActivity.class);
        activity.findViewById(R.id.blocking_learn_more).performClick();
        startedUrl("https://www.service.example/support-articles/understanding-app-blocking/");
        // The version line itself links to the release notes.
        activity.findViewById(R.id.version_readout).performClick();
        startedUrl("https://www.service.example/support-articles/release-notes-android/");
    }

    @Test
    public void switchUserHandsTheReportRequestToPdlAndCancelReturns() throws Exception {
        signIn("active.user", "active-pass-1");
        activity.findViewById(R.id.text_switch_user).performClick();
        assertEquals(app.getString(R.string.signed_in_user_message, "active.user"), text(R.id.signed_in_user_message));

        // The request is written as one transaction folder under the pdl directory of app storage;
        // the wait holds until exactly one folder exists and it contains su.dat.
        File pdlDir = new File(AppStorageDir.getAppStorageDir(app), "pdl");
        // Builds the expected request with Suggestion for this user and request type, so the file
        // read as UTF-8 must equal its JSON exactly.
        String expected = new Suggestion("1.0.0", "active.user", Suggestion.SA_REPORT_ASAP_REQUEST).asJson();
        waitFor("su.dat", () -> {
            File[] transactions = pdlDir.listFiles();
            return transactions != null && transactions.length == 1 && new File(transactions[0], "su.dat").exists();
        });
        assertEquals(expected, new String(Files.readAllBytes(new File(pdlDir.listFiles()[0], "su.dat").toPath()),
                StandardCharsets.UTF_8));

        // Cancel returns to the main screen of the user who is still signed in.
        activity.findViewById(R.id.cancel).performClick();
        assertEquals("active.user", text(R.id.text_user));
    }
}
