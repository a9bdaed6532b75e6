/*
 * Runs the app's hourly worker end to end under Robolectric against the RunningBackend server,
 * then checks what it left behind: telemetry batches on the server, the stored report time, the
 * authentication-error flag and the monitoring flag. Before each test, setUp fakes a validated
 * internet connection and installs the application's own WorkManager. runHourlyWorker then stores
 * the credentials, enqueues through HourlyTaskScheduler and polls until the unique work has
 * finished. The preference repository and monitor state come from the application's component, so
 * the worker and the assertions work on the same objects.
 */
package com.obridex.androidservice.worker.periodic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.monitor.MonitorState;
import app.preferences.PreferenceRepository;
import app.tasks.HourlyTaskScheduler;

import com.google.gson.JsonObject;
import com.obridex.androidservice.CEApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The hourly worker, enqueued by the app's scheduler and built by its AppWorkerFactory, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HourlyTaskWorkerTest {
    /**
     * One server serves the whole class, so telemetry counts carry over between tests; each test
     * compares against the count it read first.
     */
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private PreferenceRepository prefs;
    private MonitorState monitorState;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        // A device online on a validated network, which WorkManager's CONNECTED constraint asks for.
        ConnectivityManager connectivity = (ConnectivityManager) CEApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to whatever network getActiveNetwork reports, so the
        // constraint check finds internet and validation on the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // WorkManager keeps its instance in a static field across Robolectric's applications: this
        // application's own one (with its configuration and worker factory) stands in for it.
        Configuration configuration = CEApplication.instance.getWorkManagerConfiguration();
        // Built from the application's configuration, so workers are created by its factory and
        // run on the executor that configuration supplies.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(CEApplication.instance, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        prefs = CEApplication.instance.getAppComponent().getPreferenceRepository();
        monitorState = CEApplication.instance.getAppComponent().getMonitorState();
        // Set on before every test so that the inactive-account test can show the worker turning
        // it off.
        monitorState.monitoringActive = true;
    }

    @After
    public void tearDown() {
        // Clearing the delegate keeps the next test from reaching a WorkManager built for this
        // test's application.
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Credentials go into preferences before enqueueing, so the worker reads them when it runs.
     * Polls for at most 20 seconds, idling the main looper and then sleeping 20 ms each round; it
     * returns the first finished WorkInfo and otherwise fails with the last infos it saw.
     */
    private WorkInfo runHourlyWorker(String user, String password) throws Exception {
        prefs.setUser(user);
        prefs.setTextPassword(password);
        WorkManager workManager = WorkManager.getInstance(CEApplication.instance);
        new HourlyTaskScheduler(workManager).enqueueWorker();
        long deadline = System.currentTimeMillis() + 20_000L;
        while (System.currentTimeMillis() < deadline) {
            // WorkManager starts workers on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("HOURLY_TASK_WORKER").get();
            // The wait ends only when there is a single entry under the name and it has reached a
            // finished state: succeeded, failed or cancelled.
            if (infos.size() == 1 && infos.get(0).getState().isFinished()) {
                return infos.get(0);
            }
            Thread.sleep(20L);
        }
        throw new AssertionError("HourlyTaskWorker did not finish: " + workManager.getWorkInfosForUniqueWork("HOURLY_TASK_WORKER").get());
    }

    @Test
    public void uploadsTelemetryAndStoresTheReportTime() throws Exception {
        int before = backend.server.telemetry().size();

        assertEquals(WorkInfo.State.SUCCEEDED, runHourlyWorker("active.user", "active-pass-1").getState());

        List<JsonObject> batches = backend.server.telemetry();
        // Exactly one new batch per run of the worker.
        assertEquals(before + 1, batches.size());
        JsonObject batch = batches.get(batches.size() - 1);
        // The backend gives active.user the user id 1001, and it appears both in the batch's auth
        // block and in the first entry's fields.
        assertEquals("1001", batch.getAsJsonObject("auth").get("user_id").getAsString());
        JsonObject fields = batch.getAsJsonArray("entries").get(0).getAsJsonObject().getAsJsonObject("fields");
        assertEquals("1001", fields.get("user_id").getAsString());
        assertEquals("Android", fields.get("client_type").getAsString());
        assertTrue(prefs.getLastTelemetryReportedTimestampMillis().isPositive());
        // Screen Accountability is enabled for this account: its features stay up.
        assertTrue(monitorState.monitoringActive);
    }

    @Test
    public void aRejectedPasswordFlagsTheAuthenticationErrorAndSkipsTheUpload() throws Exception {
        int before = backend.server.telemetry().size();

        // A rejected password still ends the work as SUCCEEDED; the failure shows only in the
        // stored flag and in the unchanged telemetry count.
        assertEquals(WorkInfo.State.SUCCEEDED, runHourlyWorker("active.user", "wrong-password").getState());

        assertTrue(prefs.isHasAuthenticationError());
        assertEquals(before, backend.server.telemetry().size());
    }

    @Test
    public void anAccountWithoutScreenAccountabilityIsShutDown() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, runHourlyWorker("inactive.user", "inactive-pass-1").getState());

        // Turned off by the worker after setUp had switched it on.
        assertFalse(monitorState.monitoringActive);
    }
}
