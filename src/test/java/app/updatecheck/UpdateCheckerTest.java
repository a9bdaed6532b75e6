/*
 * Tests UpdateChecker against a backend whose update recommendation each test sets. invoke returns
 * whether the check succeeded, stores the response in appState, and posts notification 13 only for
 * certain recommendations and check types.
 */
package app.updatecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.obridex.androidservice.CEApplication;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The update check against the backend stand-in's recommendation. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private UpdateChecker updateChecker;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        updateChecker = DaggerAppTestComponent.factory().create(CEApplication.instance).updateChecker();
        notifications = shadowOf((NotificationManager) CEApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void nowPostsTheUpdateAvailableNotification() {
        backend.server.setUpdateRecommendation("now");

        // TRUE means the check itself succeeded; whether a notification is posted depends on the
        // recommendation.
        assertEquals(Boolean.TRUE, updateChecker.invoke(UpdateCheckType.AUTO));

        assertNotNull(notifications.getNotification(13));
        assertTrue(updateChecker.appState.updateAvailable);
        assertEquals("now", updateChecker.appState.updateCheckResponse.recommendation);
        // The last recorded check carries the app_name field.
        assertEquals("Android Client", backend.server.updateChecks().get(backend.server.updateChecks().size() - 1).get("app_name").getAsString());
    }

    @Test
    public void laterPostsNothingEvenWhenAskedForByHand() {
        backend.server.setUpdateRecommendation("later");

        // Even a manual check posts nothing when the recommendation is "later".
        assertEquals(Boolean.TRUE, updateChecker.invoke(UpdateCheckType.MANUAL));

        assertNull(notifications.getNotification(13));
        assertFalse(updateChecker.appState.updateAvailable);
    }

    @Test
    public void aManualCheckPostsForAnythingButLater() {
        backend.server.setUpdateRecommendation("soon");

        // An automatic check with "soon" posts nothing, but a manual check with the same answer
        // does.
        updateChecker.invoke(UpdateCheckType.AUTO);
        assertNull(notifications.getNotification(13));

        updateChecker.invoke(UpdateCheckType.MANUAL);
        assertNotNull(notifications.getNotification(13));
    }

    @Test
    public void aFailedCheckRecordsNoUpdate() {
        // The failure is cleared in finally so that a failed assertion cannot leave the shared
        // backend failing later tests.
        backend.server.failWith("desktop_client_update", 500);
        try {
            assertEquals(Boolean.FALSE, updateChecker.invoke(UpdateCheckType.MANUAL));
        } finally {
            backend.server.clearFailures();
        }

        assertNull(notifications.getNotification(13));
        // A failed check stores no response at all.
        assertNull(updateChecker.appState.updateCheckResponse);
    }
}
