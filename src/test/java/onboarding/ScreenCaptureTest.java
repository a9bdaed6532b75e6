/*
 * Follows screen capture from the explainer screen to a running media projection, then exercises
 * the screenshot bookkeeping. The explainer starts the permission activity, which asks the system
 * for capture with request code 200. The test answers with a GrantedProjection binder, and the
 * activity's ScreenCastScreenshotManager then builds its virtual display onto its image reader.
 * Screenshot timestamps are recorded and pruned through the same manager in the signed-in user's
 * preferences, and stopProjection ends the permission.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PermissionEnforcer;

import app.preferences.PreferenceRepository;
import app.preferences.UserPreferences;
import app.screenshot.ScreenCastScreenshotManager;
import app.timestamp.Timestamp;

import clock.ResultFactory;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.CEEnableScreenCastActivity;
import com.obridex.androidservice.CEGetScreenCastPermissionActivity;
import com.obridex.androidservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * Screen capture: the explainer, the system prompt, the projection and the screenshot count. (The
 * frames themselves can't be had here: Robolectric's ImageReader gives no pixel planes.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScreenCaptureTest {

    /** The projection token the system hands back when the user taps "Start now". */
    private static final class GrantedProjection extends IMediaProjection.Stub {
        /**
         * The Stub's constructor takes a PermissionEnforcer, built here over the application.
         */
        GrantedProjection() {
            super(new PermissionEnforcer(CEApplication.instance));
        }

        @Override public void start(IMediaProjectionCallback callback) {}
        @Override public void stop() {}
        @Override public boolean canProjectAudio() { return false; }
        /**
         * The token allows video only, reports itself valid and passes virtual display flags
         * through unchanged; this is what the manager needs to set up its display in this test.
         */
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) {}
        @Override public void unregisterCallback(IMediaProjectionCallback callback) {}
        @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {}
        @Override public void setTaskId(int taskId) {}
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) {}
    }

    @Test
    public void grantingScreenCaptureStartsTheProjectionAndScreenshotTimesAreKept() {
        AndroidKeyStoreStandIn.install();
        PreferenceRepository prefs = CEApplication.instance.getAppComponent().getPreferenceRepository();
        // Sets the user whose preferences receive the screenshot timestamps recorded below.
        prefs.setUser("alice@example.com");

        CEEnableScreenCastActivity explainer = Robolectric.buildActivity(CEEnableScreenCastActivity.class).setup().get();
        explainer.findViewById(R.id.enable_button).performClick();
        Intent next = shadowOf(explainer).getNextStartedActivity();
        // The explainer's button leads to the permission activity, and that same intent is used to
        // build it.
        assertEquals(CEGetScreenCastPermissionActivity.class.getName(), next.getComponent().getClassName());

        CEGetScreenCastPermissionActivity permission =
                Robolectric.buildActivity(CEGetScreenCastPermissionActivity.class, next).setup().get();
        ShadowActivity.IntentForResult prompt = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(200, prompt.requestCode);
        // The request is recorded as soon as it is made, before any answer comes back.
        assertTrue(prefs.isScreenCaptureRequested());
        ScreenCastScreenshotManager manager = permission.screenshotManager;
        // There is no projection yet, so takeScreenshot returns null.
        assertNull(manager.takeScreenshot());

        Bundle granted = new Bundle();
        granted.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new GrantedProjection());
        // The result carries the projection binder under EXTRA_MEDIA_PROJECTION, as the system's
        // grant does; idling the main looper then runs the work the activity posts.
        shadowOf(permission).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent().putExtras(granted));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(permission.isFinishing());
        assertTrue(manager.hasPermission());
        // The virtual display draws straight into the image reader's surface, which is where
        // screenshots are read from.
        assertSame(manager.imageReader.getSurface(), manager.virtualDisplay.getSurface());

        // No frame has reached the projection's display yet: no screenshot, nothing counted.
        assertNull(manager.takeScreenshot());
        UserPreferences user = manager.userPreferenceRepositoryProvider.getUserPreferenceRepository();
        assertEquals(0, user.getScreenshotTimestamps().size());

        // A screenshot taken is counted for the signed-in user; old counts are pruned.
        Timestamp now = ResultFactory.now(prefs);
        // Two entries, one a minute before now and one at now.
        manager.recordScreenshotTimestamp(now.plusMillis(-60_000L));
        manager.recordScreenshotTimestamp(now);
        assertEquals(2, user.getScreenshotTimestamps().size());
        // Pruning everything before now minus one second removes only the entry from a minute
        // earlier, so 1 is returned.
        assertEquals(1, manager.pruneScreenshotTimestamps(now.plusMillis(-1_000L)));
        // The kept entry stores instant plus offset: with offsetMillis 3,600,000, an instant X is
        // stored as X + 3,600,000.
        assertEquals(now.instantMillis + now.offsetMillis, user.getScreenshotTimestamps().get(0).instantMillis);

        manager.stopProjection();
        // After stopping, the manager no longer reports permission, so capture needs a new grant.
        assertFalse(manager.hasPermission());
    }
}
