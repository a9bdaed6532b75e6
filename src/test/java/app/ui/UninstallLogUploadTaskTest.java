/*
 * Tests the device-admin uninstall log: after sign-in, UninstallLogUploadTask sends the log
 * through the activity-log service for the signed-in user. The test checks the entry the backend
 * stored and the analytics event that was logged.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.ceapi.activityLog.UninstallActivityLog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppTestComponent;
import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The device-admin uninstall log, uploaded for the signed-in user to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UninstallLogUploadTaskTest {
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private AppTestComponent component;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        component = DaggerAppTestComponent.factory().create(CEApplication.instance);
    }

    @Test
    public void theUninstallLogReachesTheBackend() throws Exception {
        // Sign-in must finish first so that the credentials provider returns the user's
        // credentials.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                component.commonAuthenticator().authenticate(new AuthenticationCredentials("active.user", "active-pass-1", null, null), continuation));
        AuthenticationCredentials credentials = component.currentAuthenticationCredentialsProvider().getCredentials();
        UninstallActivityLog log = new UninstallActivityLog(component.clientInfoPayloadProvider().invoke());
        // The backend is shared by the class, so the count is taken first and the new entry is
        // looked up at index before.
        int before = backend.server.activityLogs().size();

        // The task itself is the coroutine body given to runBlocking, so the upload has finished
        // when the call returns.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new UninstallLogUploadTask(
                component.activityLogUploadService(), component.analyticsLogger(), credentials, log, null));

        assertEquals(before + 1, backend.server.activityLogs().size());
        BackendServer.ActivityLog stored = backend.server.activityLogs().get(before);
        assertEquals("active.user", stored.username);
        assertEquals("uninstallActivityRecord", stored.kind());
        JsonObject client = stored.entry.getAsJsonObject("uninstallActivityRecord").getAsJsonObject("client");
        assertEquals("Android", client.get("platform").getAsString());
        assertEquals("5.28.6", client.get("version").getAsString());
        assertNotNull(client.get("device_uuid"));
        // The upload also logs the device-admin uninstall event through analytics.
        assertTrue(FirebaseAnalytics.getInstance(CEApplication.instance).events.stream()
                .anyMatch(event -> event.first.equals("ce_uninstall_via_device_admin")));
    }
}
