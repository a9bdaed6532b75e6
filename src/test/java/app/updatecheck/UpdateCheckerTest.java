package app.updatecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import api.BackendUrl;

import app.worker.DaggerWorkersTestComponent;

import backend.BackendServer;

import com.obridex.androidservice.CEApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.keystore.AndroidKeyStoreStandIn;

/** The update check against the backend stand-in's recommendation. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private static BackendServer backend;

    private UpdateChecker updateChecker;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.fromDefaultData().start();
        System.setProperty(BackendUrl.PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty(BackendUrl.PROPERTY);
        backend.stop();
    }

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        updateChecker = DaggerWorkersTestComponent.factory().create(CEApplication.instance).updateChecker();
        notifications = shadowOf((NotificationManager) CEApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void nowPostsTheUpdateAvailableNotification() {
        backend.setUpdateRecommendation("now");

        assertEquals(Boolean.TRUE, updateChecker.invoke(UpdateCheckType.AUTO));

        assertNotNull(notifications.getNotification(13));
        assertTrue(updateChecker.appState.updateAvailable);
        assertEquals("now", updateChecker.appState.updateCheckResponse.recommendation);
        assertEquals("Android Client", backend.updateChecks().get(backend.updateChecks().size() - 1).get("app_name").getAsString());
    }

    @Test
    public void laterPostsNothingEvenWhenAskedForByHand() {
        backend.setUpdateRecommendation("later");

        assertEquals(Boolean.TRUE, updateChecker.invoke(UpdateCheckType.MANUAL));

        assertNull(notifications.getNotification(13));
        assertFalse(updateChecker.appState.updateAvailable);
    }

    @Test
    public void aManualCheckPostsForAnythingButLater() {
        backend.setUpdateRecommendation("soon");

        updateChecker.invoke(UpdateCheckType.AUTO);
        assertNull(notifications.getNotification(13));

        updateChecker.invoke(UpdateCheckType.MANUAL);
        assertNotNull(notifications.getNotification(13));
    }

    @Test
    public void aFailedCheckRecordsNoUpdate() {
        backend.failWith("desktop_client_update", 500);
        try {
            assertEquals(Boolean.FALSE, updateChecker.invoke(UpdateCheckType.MANUAL));
        } finally {
            backend.clearFailures();
        }

        assertNull(notifications.getNotification(13));
        assertNull(updateChecker.appState.updateCheckResponse);
    }
}
