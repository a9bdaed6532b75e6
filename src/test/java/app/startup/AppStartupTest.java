/*
 * Tests the app's start-up with an application subclass that first enqueues work under a retired
 * tag. The test polls until the start-up timestamp is positive and takes that as the sign that the
 * start-up tasks ran. It then checks the PDL directories, the network callbacks and the screen-on
 * receiver, the install-time preferences, and that the old work was cancelled.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.network2.MainNetworkCallback;
import app.network2.NetworkCallbackHandler;
import app.preferences.PreferenceRepository;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.worker.periodic.HourlyTaskWorker;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.keystore.AndroidKeyStoreStandIn;

/** The app's start: CEApplication runs AppStartupTaskExecutor, whose steps the device shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartupTest.AppWithOldWork.class)
public class AppStartupTest {

    /** The app as installed over an older version, which left work under a retired tag. */
    public static class AppWithOldWork extends CEApplication {
        @Override
        public void onCreate() {
            // The one-day initial delay keeps this work waiting instead of running. It is enqueued
            // before super.onCreate so that it already exists when the start-up cleanup runs.
            WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(HourlyTaskWorker.class)
                    .addTag("USER_UPDATER_WORKER_TAG")
                    .setInitialDelay(1, TimeUnit.DAYS)
                    .build());
            super.onCreate();
        }
    }

    @BeforeClass
    public static void installKeyStore() {
        // The keystore is installed once for the whole class.
        AndroidKeyStoreStandIn.install();
    }

    private static void waitFor(String what, Check check) throws Exception {
        // Waits at most 20 seconds. Each pass idles the main looper so posted main-thread steps
        // run, then sleeps 20 ms so background executors can progress.
        long deadline = System.currentTimeMillis() + 20_000L;
        while (!check.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
    }

    private interface Check {
        /**
         * holds may throw, so a lambda can call Future.get without catching its checked
         * exceptions.
         */
        boolean holds() throws Exception;
    }

    @Test
    public void theStartRunsItsSteps() throws Exception {
        CEApplication app = CEApplication.instance;
        PreferenceRepository prefs = app.getAppComponent().getPreferenceRepository();
        waitFor("the start-up tasks", () -> prefs.getAppStartupTimestampMillis().isPositive());

        // PDL-EDI is set up: its cache and root directories exist.
        assertTrue(new File(app.getFilesDir(), "pdl_cache").isDirectory());
        assertTrue(new File(app.getFilesDir(), "pdl_edi").isDirectory());

        // The network callbacks are registered, and the display receiver.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().stream().anyMatch(c -> c instanceof MainNetworkCallback));
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().stream().anyMatch(c -> c instanceof NetworkCallbackHandler));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)));

        // First install: its time, the OS and app version, and the screenshot feature it began with.
        assertTrue(prefs.getFirstInstallMillis().isPositive());
        assertTrue(prefs.isInstall());
        assertEquals(Build.VERSION.SDK_INT, prefs.getLastAndroidSdkVersion());
        assertEquals(528069, prefs.getLastAppVersion());
        assertTrue(prefs.isFirstInstallHadAccessibilityScreenshotFeature());

        // The work the older version left is cancelled.
        waitFor("the old work to be cancelled", () -> {
            List<WorkInfo> old = WorkManager.getInstance(app).getWorkInfosByTag("USER_UPDATER_WORKER_TAG").get();
            return old.size() == 1 && old.get(0).getState() == WorkInfo.State.CANCELLED;
        });
    }
}
