/*
 * Tests the app-lock feature end to end under Robolectric. Each test signs a user in through the
 * preference repository and sets a passcode through the setup screen. It then checks how the
 * settings screen, the locked-app gate and the accessibility service act on what was stored. enter
 * replaces a passcode field's text with a whole code, and startedActivity reads the next intent a
 * context launched. ShouldBlockPackage is built over the settings screen's own provider, so its
 * answers follow whatever the screens just wrote. The app's time is moved by shifting the stored
 * server-time correction, not the system clock.
 */
package applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.obridex.androidservice.CEAppLockSettingsActivity;
import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.R;
import com.obridex.androidservice.base.accessibility.AppAccessibilityService;
import com.obridex.androidservice.base.applock.ui.AppLockAccessLockedAppActivity;
import com.obridex.androidservice.base.applock.ui.AppLockCodeSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.applock.ShouldBlockPackage;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;
import receiver.AppInstallReceiver;
import start.MainLooper;
import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private CEApplication app;
    private PreferenceRepository prefs;

    /**
     * Runs before each test so every test starts with the same signed-in user; the per-user values
     * the tests check, such as the stored passcode and the enabled flag, are read through that
     * user's repository.
     */
    @Before
    public void signIn() {
        AndroidKeyStoreStandIn.install();
        app = (CEApplication) RuntimeEnvironment.getApplication();
        prefs = app.getAppComponent().getPreferenceRepository();
        prefs.setUser("alice@example.com");
    }

    /**
     * Clears the field before setting the code, so each call starts from an empty entry whatever
     * the previous call left there, and the whole code arrives in a single text change.
     */
    private static void enter(AbstractAppLockActivity screen, String code) {
        screen.getPasscodeEntry().setText("");
        screen.getPasscodeEntry().setText(code);
    }

    /**
     * True only when the lockout cover is visible and the passcode layout is gone; a cover shown
     * over a still-visible layout counts as not shown.
     */
    private static boolean coverShows(AbstractAppLockActivity screen) {
        return screen.findViewById(R.id.too_many_failed_attempts_cover).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.main_layout).getVisibility() == View.GONE;
    }

    /** Moves the app's clock on: the server-time correction is part of the app's own "now". */
    private void advanceClock(long millis) {
        // Adds to the stored correction rather than setting it, so calls add up: 119 000 then 1
        // 001 moves the app's time 120 001 ms on from the lockout.
        prefs.setServerTimeDiscrepancyMillis(prefs.getServerTimeDiscrepancyMillis() + millis);
    }

    /**
     * Each call takes one queued intent off the context's shadow, so a second call sees the next
     * started activity; if none was started, the test fails.
     */
    private static Class<?> startedActivity(android.content.ContextWrapper screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        try {
            // The component's class must be on the test classpath; an unknown name fails the test
            // as an assertion error rather than a checked exception.
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Five wrong codes in a row lock the edit screen out; the lock still holds at 119 s and lifts
     * once the clock passes 120 s, after which the miss count is back at zero.
     */
    @Test
    public void passcodeIsSetAndConfirmedThenFiveMissesLockOutFor120Seconds() {
        AppLockCodeSetupActivity setup = Robolectric.buildActivity(AppLockCodeSetupActivity.class).setup().get();
        enter(setup, "1234");
        // The first entry of a new code is not saved yet; the screen moves to CONFIRMING and waits
        // for the same code again.
        assertEquals(AppLockCodeSetupActivity.PasscodeMode.CONFIRMING, setup.mode);
        // A mismatched confirmation keeps the screen open with no activity started, and the next
        // entry matching the first code is still accepted, so a mismatch does not send the user
        // back to the first step.
        enter(setup, "1243");
        assertEquals(setup.getString(R.string.app_lock_mismatch_subheader), setup.subHeaderField.getText().toString());
        assertEquals(null, shadowOf(setup).getNextStartedActivity());
        enter(setup, "1234");
        assertEquals(CEAppLockSettingsActivity.class, startedActivity(setup));
        UserPreferences user = setup.getUserPreferenceRepository();
        // The code is stored as entered under the user's appLockPasscode key, and a completed
        // setup also turns app lock on.
        assertEquals("1234", user.getString("appLockPasscode"));
        assertTrue(user.getBoolean("appLockEnabled", false));

        // With the passcode set, the screen asks for it before the settings open.
        AppLockCodeSetupActivity edit = Robolectric.buildActivity(AppLockCodeSetupActivity.class).setup().get();
        // A screen built after setup finds the stored code and starts in EDITING, so entries are
        // checked against it instead of starting a new code.
        assertEquals(AppLockCodeSetupActivity.PasscodeMode.EDITING, edit.mode);
        // Misses 0001 to 0004 leave the cover hidden; the fifth miss, 0005, is the one that locks
        // out.
        for (int miss = 1; miss <= 4; miss++) {
            enter(edit, "000" + miss);
            assertFalse(coverShows(edit));
        }
        enter(edit, "0005");
        assertTrue(coverShows(edit));
        assertTrue(edit.isAppLockedOut());

        // 119 000 ms after the lockout the cover stays; updateTooManyAttemptsCover is called
        // directly so the screen re-reads the shifted time now.
        advanceClock(119_000L);
        edit.updateTooManyAttemptsCover();
        assertTrue(coverShows(edit));

        // 1 001 ms more makes 120 001 ms, just past the 120 s lockout, and the cover goes away.
        advanceClock(1_001L);
        edit.updateTooManyAttemptsCover();
        assertFalse(coverShows(edit));
        // The count starts again: one more miss does not lock out.
        enter(edit, "9999");
        assertFalse(coverShows(edit));
        // The right code after a lockout still opens the settings, so the lockout leaves the
        // stored passcode intact.
        enter(edit, "1234");
        assertEquals(CEAppLockSettingsActivity.class, startedActivity(edit));
    }

    /**
     * Registers a launcher entry with Robolectric's package manager, so queries for ACTION_MAIN
     * with CATEGORY_LAUNCHER return this package; the settings screen's row for it shows the given
     * label.
     */
    private void installLauncherApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label without a resource lookup; rowOf matches rows on this
        // text.
        info.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /** The settings screen once its app rows are in. */
    private CEAppLockSettingsActivity openSettings() throws InterruptedException {
        CEAppLockSettingsActivity settings = Robolectric.buildActivity(CEAppLockSettingsActivity.class).setup().get();
        ViewGroup appList = settings.findViewById(R.id.app_list);
        // The rows arrive asynchronously. This polls up to 100 times, 20 ms apart (about 2 s),
        // idling the main looper each round so posted row updates run. If no row appears, it
        // returns anyway and rowOf then fails.
        for (int i = 0; i < 100 && appList.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return settings;
    }

    /**
     * Matches the row whose app_name text equals the label exactly, so the order of the list does
     * not matter.
     */
    private static View rowOf(CEAppLockSettingsActivity settings, String label) {
        ViewGroup appList = settings.findViewById(R.id.app_list);
        for (int i = 0; i < appList.getChildCount(); i++) {
            View row = appList.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + label);
    }

    /**
     * Enters the same code twice on a fresh setup screen, which stores 1234 and enables app lock,
     * as the first test shows.
     */
    private void setPasscode() {
        AppLockCodeSetupActivity setup = Robolectric.buildActivity(AppLockCodeSetupActivity.class).setup().get();
        enter(setup, "1234");
        enter(setup, "1234");
    }

    /**
     * A locked app is blocked until the right passcode is entered on the locked-app screen. That
     * override then holds until a screen-off broadcast, after which the service covers the app
     * again.
     */
    @Test
    public void aLockedAppIsGatedUntilThePasscodeOverridesItTillTheScreenGoesOff() throws InterruptedException {
        installLauncherApp("com.example.chat", "Chat");
        setPasscode();
        CEAppLockSettingsActivity settings = openSettings();
        UserPreferenceRepositoryProvider provider = settings.userPreferenceRepositoryProvider;
        // Built over the settings screen's own provider, so its answers read the same user
        // preferences that the row clicks change.
        ShouldBlockPackage gate = new ShouldBlockPackage(provider);
        // Being installed, with app lock on, does not block a package until it is put on the lock
        // list.
        assertFalse(gate.invoke("com.example.chat"));

        // Clicking the row puts the package on the lock list, and the gate starts blocking it.
        rowOf(settings, "Chat").performClick();
        assertTrue(gate.invoke("com.example.chat"));

        // The locked-app screen learns which package it guards from the currentLockedAppPackage
        // extra.
        Intent locked = new Intent(app, AppLockAccessLockedAppActivity.class)
                .putExtra("currentLockedAppPackage", "com.example.chat");
        AppLockAccessLockedAppActivity screen =
                Robolectric.buildActivity(AppLockAccessLockedAppActivity.class, locked).setup().get();
        // A wrong code leaves the screen up and the app blocked; the right code finishes the
        // screen and lifts the block.
        enter(screen, "4321");
        assertFalse(screen.isFinishing());
        assertTrue(gate.invoke("com.example.chat"));
        enter(screen, "1234");
        assertTrue(screen.isFinishing());
        assertFalse(gate.invoke("com.example.chat"));
        // An override lets the app through; it stays on the lock list.
        assertTrue(provider.getUserPreferenceRepository().isAppLockedPackage("com.example.chat"));

        // While the screen stays on, the app comes to the front uncovered; once it has gone off, covered again.
        AppAccessibilityService accessibility = Robolectric.buildService(AppAccessibilityService.class).create().get();
        AccessibilityEvent chatInFront = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        chatInFront.setPackageName("com.example.chat");
        // Clears intents queued by earlier steps, so the check below sees only what the service
        // starts for this event.
        shadowOf(app).clearNextStartedActivities();
        accessibility.onAccessibilityEvent(chatInFront);
        assertNull(shadowOf(accessibility).getNextStartedActivity());
        // Waits until a receiver for ACTION_SCREEN_OFF is registered, since a broadcast sent
        // before that would reach no receiver and the override would stay in force.
        MainLooper.waitFor("the display receiver", () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the main looper so the receiver's handling of screen-off is done before the next
        // event is sent.
        MainLooper.idle();
        accessibility.onAccessibilityEvent(chatInFront);
        // With the override cleared by screen-off, the same event now starts the locked-app
        // screen.
        assertEquals(AppLockAccessLockedAppActivity.class, startedActivity(accessibility));
    }

    /**
     * The system's PACKAGE_ADDED broadcast, handed to the manifest's receiver as the system would:
     * Robolectric registers that receiver without its filter's package: scheme, so its
     * sendBroadcast never matches an intent that carries the package.
     */
    private void install(String packageName) {
        // Calls the receiver directly with a package: data URI, the form ACTION_PACKAGE_ADDED
        // carries, so the receiver reads the package name from the intent's data.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /**
     * Lock-new-apps only affects packages installed after it is turned on.
     */
    @Test
    public void aNewlyInstalledAppIsLockedWhenLockNewAppsIsOn() throws InterruptedException {
        setPasscode();
        CEAppLockSettingsActivity settings = openSettings();
        ShouldBlockPackage gate = new ShouldBlockPackage(settings.userPreferenceRepositoryProvider);

        // Installed while lock-new-apps is off, so the package is not put on the lock list.
        install("com.example.before");
        assertFalse(gate.invoke("com.example.before"));

        // Clicking the checkbox turns lock-new-apps on; the package installed next is locked, and
        // the earlier one stays unlocked.
        settings.findViewById(R.id.lock_all_new_apps_checkbox).performClick();
        install("com.example.after");
        assertTrue(gate.invoke("com.example.after"));
        assertFalse(gate.invoke("com.example.before"));
    }
}
