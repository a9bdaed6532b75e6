/*
 * Drives the quarter-hourly worker once, with a signed-in user and a running filtering VPN. It
 * checks that the worker resolves the filter test host through a local DNS-over-HTTPS server and
 * stores a passing check. The DoH server starts once for the class, and its URL is handed to the
 * backend so that the filter settings the user receives point at it. The scheduler enqueues the
 * unique work, but the test then builds the worker through the app's factory and calls startWork
 * itself rather than waiting for the network constraint.
 */
package com.obridex.androidservice.worker.periodic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.WorkManager;

import app.preferences.PreferenceRepository;

import backend.DohServer;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.filter.VpnTestDevice;

import java.util.Arrays;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppTestComponent;
import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The quarter-hourly worker, enqueued as the app schedules it and built by the app's worker factory. */
@RunWith(RobolectricTestRunner.class)
public class QuarterHourlyTaskWorkerTest {
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();
    private static DohServer doh;

    private final VpnTestDevice device = new VpnTestDevice(CEApplication.instance);

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Started with a single host name in its list; stopStandIns stops it after all tests.
        doh = new DohServer(Arrays.asList("dns-filter.example")).start();
        backend.server.setDohUrl(doh.url());
    }

    @AfterClass
    public static void stopStandIns() {
        doh.stop();
    }

    @After
    public void stopTheVpn() {
        // Runs after each test so the VPN service started in the test does not outlive it.
        device.tearDown();
    }

    @Test
    public void resolvesTheFilterTestHostAndRecordsTheCheck() throws Exception {
        AndroidKeyStoreStandIn.install();
        // A fresh test component over the Robolectric application; its authenticator signs in and
        // its preference repository is what the assertions read.
        AppTestComponent component = DaggerAppTestComponent.factory().create(RuntimeEnvironment.getApplication());
        // runBlocking lets Java call the suspending authenticate by passing the coroutine's
        // continuation as the last argument; it returns only after sign-in has completed.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> component.commonAuthenticator()
                .authenticate(new AuthenticationCredentials("active.user", "active-pass-1", null, null), c));
        PreferenceRepository prefs = component.preferenceRepository();
        // The worker checks the filter only while the filtering VPN runs.
        device.installTheVpnManager(true);
        device.createTheService();
        device.startThroughTheClient();

        component.quarterHourlyTaskScheduler().enqueueWorker();
        WorkInfo queued = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("QUARTER_HOURLY_TASK_WORKER").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, queued.getState());

        // WorkManager would run it once the network counts as connected; the app's worker factory
        // builds it here, as WorkManager does.
        WorkerParameters params = new WorkerParameters(queued.getId(), Data.EMPTY, queued.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), null, null, null);
        // The parameters reuse the queued entry's id and tags with empty input data and fresh
        // single-thread executors, so the factory receives what WorkManager itself would pass for
        // this work.
        ListenableWorker worker = CEApplication.instance.getAppComponent().getAppWorkerFactory()
                .createWorkerWithDefaultFallback(RuntimeEnvironment.getApplication(), QuarterHourlyTaskWorker.class.getName(), params);
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());

        assertEquals(Base64.encodeToString(new byte[] {127, 0, 0, 1}, Base64.DEFAULT).trim(), prefs.getBlockServerIPv4AddressBase64());
        // One run adds one good-check timestamp and no failed one.
        assertEquals(1, prefs.getFilterCheckGoodTimestampMillisList().size());
        assertEquals(0, prefs.getFilterCheckFailTimestampMillisList().size());
        assertTrue(doh.queries().toString(), doh.queries().contains("filter-test.example"));
    }
}
