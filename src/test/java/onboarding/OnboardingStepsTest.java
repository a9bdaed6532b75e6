/*
 * Opens the notification-permission and Private DNS onboarding screens. For each, it checks the
 * text shown, what tapping the enable button starts and what gets recorded in preferences. The
 * notification step depends on history. The first visit requests the runtime permission and marks
 * the attempt; a later visit finds that mark and sends the user to the app's notification settings
 * instead.
 */
package onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.obridex.androidservice.R;
import com.obridex.androidservice.base.notification.RequestNotificationPermissionActivity;
import com.obridex.androidservice.base.onboarding.ui.RequestPrivateDnsDisablementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.keystore.AndroidKeyStoreStandIn;

/** The notification permission and Private DNS steps. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingStepsTest {
    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
    }

    /**
     * Both screens show their main message in the text_view_1 view.
     */
    private static String text(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_view_1)).getText().toString();
    }

    @Test
    public void notificationsAreAskedForOnceThenTheSettingsOpen() {
        RequestNotificationPermissionActivity first =
                Robolectric.buildActivity(RequestNotificationPermissionActivity.class).setup().get();
        assertTrue(text(first).startsWith("Allow notifications."));
        first.findViewById(R.id.enable_button).performClick();
        // The shadow keeps the permission request made by the tap, so its code and permissions can
        // be fed back.
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // The denial is delivered by hand, using the request's own code, as the system would
        // deliver it.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(first.prefs.isTriedTiramisuNotificationPermissionRequest());

        // A new instance reads the flag the first one stored, so its text and its button switch to
        // the settings path.
        RequestNotificationPermissionActivity again =
                Robolectric.buildActivity(RequestNotificationPermissionActivity.class).setup().get();
        assertTrue(text(again).startsWith("Notifications are turned off."));
        again.findViewById(R.id.enable_button).performClick();
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The package extra tells the settings screen which app's notification settings to show.
        assertEquals("com.obridex.androidservice", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(again.isFinishing());
    }

    @Test
    public void privateDnsStepOpensTheNetworkSettingsAndStartsTheTimer() {
        RequestPrivateDnsDisablementActivity screen =
                Robolectric.buildActivity(RequestPrivateDnsDisablementActivity.class).setup().get();
        assertTrue(text(screen).startsWith("Private DNS is turned on."));
        // Not started before the tap and started after it: the same tap opens settings and starts
        // the timer.
        assertFalse(screen.prefs.getPrivateDnsDisablementTimerStartedMillis().isPositive());
        screen.findViewById(R.id.enable_button).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.prefs.getPrivateDnsDisablementTimerStartedMillis().isPositive());
        assertTrue(screen.isFinishing());
    }
}
