/*
 * Checks the app's notifications under Robolectric with CEApplication as the application. It
 * covers the status notification NotificationBuilder builds for each MonitorState phase, the
 * channels that exist after the app's start, and the update-available notification with its
 * "Later" action and its tap. Each test takes the component from CEApplication.instance and reads
 * posted notifications through the NotificationManager shadow.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.di.AppComponent;
import app.di2.AndroidSdkVersionProvider;
import app.monitor.MonitorState;
import app.preferences.PreferenceRepository;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.base.notification.response.CancelNotificationReceiver;
import com.obridex.androidservice.base.notification.response.UpdateAvailableResponseActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = CEApplication.class)
public class NotificationsTest {
    private CEApplication app;
    private AppComponent component;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void installKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Before
    public void setUp() {
        app = (CEApplication) RuntimeEnvironment.getApplication();
        component = CEApplication.instance.getAppComponent();
        manager = app.getSystemService(NotificationManager.class);
        notifications = shadowOf(manager);
    }

    @Test
    public void theStatusNotificationFollowsTheMonitoringPhase() {
        PreferenceRepository prefs = component.getPreferenceRepository();
        prefs.setUser("alice@example.com");
        MonitorState state = component.getMonitorState();
        // The builder is given the app's own state and preferences, so it reflects the phase set
        // below and the stored user name.
        NotificationBuilder builder = new NotificationBuilder(app, component.getNotificationHelper(), state, prefs,
                new AndroidSdkVersionProvider());

        Notification setup = builder.buildNotification();
        assertEquals("ce_status_02", setup.getChannelId());
        assertEquals("Setup required", setup.extras.getString(Notification.EXTRA_TITLE));
        // The status notification is ongoing in every phase; the flag is checked in the first one.
        assertTrue((setup.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Changes the phase under the state's lock, as the monitor loop's readers expect; the next
        // build then reads the new phase.
        synchronized (state) {
            state.phase = MonitorState.MonitorPhase.ACTION_REQUIRED;
        }
        assertEquals("Action required", builder.buildNotification().extras.getString(Notification.EXTRA_TITLE));

        synchronized (state) {
            state.phase = MonitorState.MonitorPhase.MONITORING;
        }
        Notification monitoring = builder.buildNotification();
        assertEquals("Obridex", monitoring.extras.getString(Notification.EXTRA_TITLE));
        // The monitoring text is built from the user name stored in the preferences above.
        assertEquals("Monitoring is active for alice@example.com.",
                monitoring.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theStartCreatesTheChannels() {
        // The test creates no channels itself; they must already exist from the application's
        // start.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("ce_status_02").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("ce_alert_03").getImportance());
        assertTrue(manager.getNotificationChannel("ce_alert_with_badge_01").canShowBadge());
    }

    @Test
    public void theUpdateNotificationOpensTheAppAndLaterDismissesIt() {
        NotificationHelperHolder updateAvailable = new NotificationHelperHolder(app, component.getNotificationHelper());
        // The update-available notification is posted under id 13.
        updateAvailable.show();
        Notification update = notifications.getNotification(13);
        assertEquals("ce_alert_with_badge_01", update.getChannelId());

        // "Later" reaches CancelNotificationReceiver, which dismisses the notification.
        Intent later = shadowOf(update.actions[0].actionIntent).getSavedIntent();
        assertEquals(CancelNotificationReceiver.class.getName(), later.getComponent().getClassName());
        // Calls onReceive directly with that intent, in place of a broadcast delivery.
        new CancelNotificationReceiver().onReceive(app, later);
        assertNull(notifications.getNotification(13));

        // A tap opens the main screen and dismisses the notification too.
        updateAvailable.show();
        Intent tap = shadowOf(notifications.getNotification(13).contentIntent).getSavedIntent();
        // Creating the activity is enough for it to dismiss id 13 and start the main screen.
        Robolectric.buildActivity(UpdateAvailableResponseActivity.class, tap).create();
        assertNull(notifications.getNotification(13));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.obridex.androidservice.MainActivity", started.getComponent().getClassName());
        // The main screen stays in the task when the user goes on to another screen.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
    }
}
