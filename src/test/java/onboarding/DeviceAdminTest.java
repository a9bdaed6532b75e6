/*
 * Walks device admin through its steps. The prompt activity asks the system to add the admin
 * receiver, the receiver records enabling and disabling in preferences, and disabling uploads an
 * uninstall activity log for the signed-in user. Sign-in runs first through a test component's
 * authenticator so that the log carries a username. The system side is simulated: the shadow
 * DevicePolicyManager is told the admin is active, and the receiver's onReceive is called directly
 * with the enable and disable broadcasts.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import app.preferences.PreferenceRepository;

import backend.BackendServer;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.CEDeviceAdminReceiver;
import com.obridex.androidservice.CEEnableAdminOrUninstallActivity;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/** Device admin: the prompt, the system turning the admin on and off, and the uninstall log. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    /**
     * The backend's activity log list lives for the whole class, so the test measures against the
     * size it read.
     */
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    @Test
    public void enablingAndRemovingTheAdminIsRecordedAndTheUninstallIsLogged() throws Exception {
        AndroidKeyStoreStandIn.install();
        CEApplication app = CEApplication.instance;
        PreferenceRepository prefs = app.getAppComponent().getPreferenceRepository();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                DaggerAppTestComponent.factory().create(app).commonAuthenticator()
                        .authenticate(new AuthenticationCredentials("active.user", "active-pass-1", null, null), continuation));

        // setup() takes the activity through its start, during which it launches the add-admin
        // request checked below.
        CEEnableAdminOrUninstallActivity prompt = Robolectric.buildActivity(CEEnableAdminOrUninstallActivity.class).setup().get();
        Intent request = shadowOf(prompt).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName.class);
        assertEquals(new ComponentName(app, CEDeviceAdminReceiver.class), admin);
        assertTrue(prompt.isFinishing());

        // The user accepts: the system makes the receiver an admin and tells it so.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        // Called directly with the enable broadcast, as the system would after the user accepts.
        new CEDeviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertFalse(prefs.isAdminDisabled());

        // The user removes the admin before uninstalling.
        int logsBefore = backend.server.activityLogs().size();
        new CEDeviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertTrue(prefs.isAdminDisabled());
        // The upload runs asynchronously, so the loop polls up to 200 times, 25 ms apart (5
        // seconds), until the log count changes.
        for (int i = 0; i < 200 && backend.server.activityLogs().size() == logsBefore; i++) {
            Thread.sleep(25);
        }
        assertEquals(logsBefore + 1, backend.server.activityLogs().size());
        // The new log sits at index logsBefore, the first position past the logs that existed
        // before.
        BackendServer.ActivityLog stored = backend.server.activityLogs().get(logsBefore);
        assertEquals("active.user", stored.username);
        assertEquals("uninstallActivityRecord", stored.kind());
    }
}
