/*
 * Taps each settings row and checks the activity it starts, the intent flags, the analytics event
 * logged and, for uninstall, whether a confirmation dialog comes first. tap builds the settings
 * screen on first use, clicks a row, runs pending main-thread work and returns the next started
 * intent, or null when the row started nothing. signIn builds the screen itself and stores an
 * account status in the user's preferences, and that status decides the uninstall path.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.CEDeveloperToolsActivity;
import com.obridex.androidservice.CESettingsActivity;
import com.obridex.androidservice.R;
import com.obridex.androidservice.base.applock.ui.AppLockCodeSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.preferences.PreferenceRepository;
import stubs.keystore.AndroidKeyStoreStandIn;

/** Each settings row starts what it names. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private CEApplication app;
    private PreferenceRepository prefs;

    @Before
    public void start() {
        AndroidKeyStoreStandIn.install();
        app = (CEApplication) RuntimeEnvironment.getApplication();
        prefs = app.getAppComponent().getPreferenceRepository();
    }

    /** Signs the user in with the account status the account information gave. */
    private void signIn(String user, String serviceStatus) {
        // The user is set before the screen is built; the status is written afterwards through the
        // screen's own user preference provider.
        prefs.setUser(user);
        screen = Robolectric.buildActivity(CESettingsActivity.class).setup().get();
        screen.userPreferenceRepositoryProvider.getUserPreferenceRepository().setString("serviceStatus", serviceStatus);
    }

    /**
     * Shared by tap and signIn and null until one of them builds it, so a test that signs in keeps
     * using that same screen.
     */
    private CESettingsActivity screen;

    private Intent tap(int row) {
        if (screen == null) {
            screen = Robolectric.buildActivity(CESettingsActivity.class).setup().get();
        }
        screen.findViewById(row).performClick();
        // Idling runs the work the click posted to the main thread, so any activity it starts is
        // visible to the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private String lastEvent() {
        // Reads the analytics instance's recorded events; the first element of the last pair is
        // the event name.
        java.util.List<android.util.Pair<String, android.os.Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        return events.get(events.size() - 1).first;
    }

    @Test
    public void appLockRowOpensThePasscodeSetup() {
        Intent started = tap(R.id.settings_app_lock);
        assertEquals(AppLockCodeSetupActivity.class.getName(), started.getComponent().getClassName());
        // NO_HISTORY keeps the passcode setup out of the back stack.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertEquals("ce_ui_settings_app_lock", lastEvent());
    }

    @Test
    public void manageSubscriptionOpensThePlaySubscriptionPageForTheStoredPlan() {
        // The stored SKU is put into the subscription page URL, together with the package name.
        prefs.setGoogleIapSubscriptionSku("obridex_monthly");
        Intent started = tap(R.id.settings_manage_subscription);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=obridex_monthly"
                + "&package=com.obridex.androidservice", started.getDataString());
    }

    @Test
    public void developerToolsRowOpensTheDeveloperTools() {
        Intent started = tap(R.id.settings_developer_tools);
        assertEquals(CEDeveloperToolsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ce_ui_settings_dev_tools", lastEvent());
    }

    @Test
    public void backStartsTheMainScreenAsANewTask() {
        Intent started = tap(R.id.settings_back);
        assertEquals("com.obridex.androidservice.MainActivity", started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, started.getFlags() & flags);
    }

    @Test
    public void uninstallAsksAnActiveAccountToConfirmFirst() {
        signIn("active.user", "Enabled");
        // An active account gets a dialog rather than a started activity, so tap returns null.
        assertNull(tap(R.id.settings_uninstall));

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals(app.getString(R.string.confirm_uninstall_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming starts the system uninstall for this package.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.obridex.androidservice", uninstall.getDataString());
    }

    @Test
    public void uninstallStartsAtOnceWithoutAnActiveAccount() {
        signIn("inactive.user", "Cancelled");
        Intent started = tap(R.id.settings_uninstall);
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        // This path shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
