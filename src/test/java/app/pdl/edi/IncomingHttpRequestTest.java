/*
 * Tests the path a PDL HTTP request takes, against a backend that runs for the whole class. Each
 * test writes a transaction folder under client/ holding ht.dat and the rr.dat marker. The test
 * then either runs the processor's scan, which enqueues HttpRequestMakerWorker through
 * WorkManager, or builds that worker directly and calls doWork once per attempt. Before each test
 * the keystore is installed, WorkManager gets a fresh delegate built from the app's configuration,
 * and active.user signs in; after the test the delegate is cleared. The assertions check what the
 * backend received, the worker's Result, and which marker files the transaction is left with.
 */
package app.pdl.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.di.AppComponent;
import app.preferences.PreferenceRepository;

import backend.BackendServer;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.pdl.edi.httpRequest.HttpRequestMakerWorker;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import start.AppTestComponent;
import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * An ht.dat that the PDL engine leaves in a ready transaction under client/ is picked up by the
 * processor (called as the engine's up-call would), sent by HttpRequestMakerWorker as the signed-in
 * user, and the transaction is marked done.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingHttpRequestTest {
    /**
     * 24 h × 60 min × 60 s × 1000 ms. The retry test moves the corrected clock this far plus
     * 60,000 ms, so it lands one minute past the one-day limit.
     */
    private static final long DAY_MILLIS = 86_400_000L;
    /**
     * One backend serves every test in the class, so its request log builds up across tests;
     * sentFor filters by path so that each test counts only its own transaction.
     */
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private CEApplication app;
    private AppComponent component;
    private PreferenceRepository prefs;

    @Before
    public void signIn() throws Exception {
        AndroidKeyStoreStandIn.install();
        app = CEApplication.instance;
        component = app.getAppComponent();
        prefs = component.getPreferenceRepository();
        // WorkManager keeps its instance in a static, which the app's start already used; this
        // test's app gets its own, with its worker factory and an in-memory work database.
        Configuration configuration = app.getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // The sign-in runs through the test component's authenticator and blocks until the
        // coroutine ends. The worker later sends its request with the credentials this stores, so
        // sign-in must finish before any worker runs.
        AppTestComponent signIn = DaggerAppTestComponent.factory().create(app);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> signIn.commonAuthenticator()
                .authenticate(new AuthenticationCredentials("active.user", "active-pass-1", null, null), continuation));
    }

    @After
    public void tearDown() {
        // Clears the static delegate so that the next test's setUp installs its own WorkManager,
        // rather than reusing this test's instance and its queued work.
        WorkManagerImpl.setDelegate(null);
    }

    /** What the engine writes: a transaction folder with the request and the ready marker. */
    private File readyTransaction(String name, String query) throws Exception {
        // The folder name is also the last path segment of the request URL, which is how sentFor
        // ties backend records back to a transaction.
        File txn = new File(AppStorageDir.getAppStorageDir(app), "client/" + name);
        assertTrue(txn.mkdirs());
        // The query, for example ?status=500, is appended to the URL path and selects the status
        // the backend answers with. sentFor matches on the path alone, so the query does not
        // appear in it.
        String json = "{\"schemaVersion\":\"2.0.0\",\"urlSafeUsername\":\"active.user\",\"url\":\"" + backend.server.baseUrl() + "/test/pdl/" + name + query
                + "\",\"method\":\"POST\",\"authStrategy\":\"CE_BASIC\",\"requestFriendlyName\":\"pdl-test\","
                + "\"requestBody\":{\"reading\":\"ok\"},\"requestHeaders\":[{\"name\":\"X-Pdl-Test\",\"value\":\"1\"}]}";
        Files.write(new File(txn, "ht.dat").toPath(), json.getBytes(StandardCharsets.UTF_8));
        // rr.dat is created only after ht.dat is fully written, so a scan that sees the marker
        // always finds the request already in place.
        assertTrue(new File(txn, "rr.dat").createNewFile());
        return txn;
    }

    /** The device is online: the request waits for a connected network, validated from API 26. */
    private void validatedNetwork() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network so that the worker's
        // connected-network constraint is met. Only the first test enqueues through WorkManager,
        // so only it calls this.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The engine's up-call: runs the processor's scan of client/. */
    private static void engineUpCall() throws InterruptedException {
        // Blocks until the suspend call returns, so any work the scan enqueues already exists when
        // the test queries WorkManager.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> StaticInvokeContinuationKt.staticInvoke(continuation));
    }

    /** One run of the worker, built by the app's AppWorkerFactory, with the processor's input. */
    private ListenableWorker.Result runWorker(File txn, Long enqueueTimeMillis, int runAttemptCount) {
        // These are the input keys the processor gives the worker. A null enqueue time leaves its
        // key out of the data entirely, which is the case the attempt-count limit covers.
        Data.Builder input = new Data.Builder().putString("HTTP_REQUEST_JSON_FILE_PATH", new File(txn, "ht.dat").getAbsolutePath());
        if (enqueueTimeMillis != null) {
            input.putLong("HTTP_REQUEST_ENQUEUE_TIME_MILLIS", enqueueTimeMillis);
        }
        // The parameters are built by hand: a random id, no tags, and the given runAttemptCount.
        // Runnable::run executes background steps on the calling thread, and the app's worker
        // factory is passed in. This lets one test simulate attempt 0, 1, 20 or 21 without waiting
        // for WorkManager backoff.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input.build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), runAttemptCount, 0, Runnable::run, null, component.getAppWorkerFactory(), null, null);
        // The cast to Worker gives access to the synchronous doWork, so the Result can be compared
        // straight away.
        Worker worker = (Worker) component.getAppWorkerFactory().createWorker(app, HttpRequestMakerWorker.class.getName(), params);
        return worker.doWork();
    }

    private static List<BackendServer.Received> sentFor(String name) {
        return backend.server.pdlRequests().stream().filter(r -> r.path.equals("/test/pdl/" + name)).collect(Collectors.toList());
    }

    private static long now(PreferenceRepository prefs) {
        // The server-corrected now is the instant plus the offset. For example, an offset of
        // DAY_MILLIS + 60,000 moves now one day and one minute ahead of the device clock.
        return prefs.currentTimestamp().instantMillis + prefs.currentTimestamp().offsetMillis;
    }

    @Test
    public void anHtDatIsSentOnceAsTheSignedInUserAndItsTransactionEndsDone() throws Exception {
        File txn = readyTransaction("txn-1", "");
        validatedNetwork();

        // The scan runs twice, but only one work item may exist afterwards, so a second scan must
        // not enqueue the same ht.dat again.
        engineUpCall();
        engineUpCall();

        WorkManager workManager = WorkManager.getInstance(app);
        List<WorkInfo> works = workManager.getWorkInfosByTag(HttpRequestMakerWorker.class.getName()).get();
        assertEquals(1, works.size());
        // Polls at most 200 times with a 50 ms sleep, about 10 seconds, before the state is
        // checked.
        for (int i = 0; i < 200 && !workManager.getWorkInfoById(works.get(0).getId()).get().getState().isFinished(); i++) {
            // WorkManager hands some steps to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(works.get(0).getId()).get().getState());

        List<BackendServer.Received> sent = sentFor("txn-1");
        assertEquals(1, sent.size());
        BackendServer.Received request = sent.get(0);
        assertEquals("POST", request.method);
        // The Basic header carries credentials other than the name and password typed at sign-in.
        // The worker therefore authenticates with what sign-in stored for the user.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("k-active-0001:s-active-0001".getBytes(StandardCharsets.UTF_8)),
                request.authorization);
        assertEquals("{\"reading\":\"ok\"}", request.body);
        // The lookup name differs in case from the header that was sent, so the received header
        // names are matched regardless of case.
        assertEquals(Collections.singletonList("1"), request.headers.get("X-pdl-test"));
        // A finished transaction carries dd.dat and no longer has pr.dat.
        assertTrue(new File(txn, "dd.dat").exists());
        assertFalse(new File(txn, "pr.dat").exists());
    }

    @Test
    public void aServerErrorIsRetriedUntilADayAfterEnqueueingThenTheTransactionEndsDone() throws Exception {
        File txn = readyTransaction("txn-2", "?status=500");
        // pr.dat exists from the start so the test can see that a retry keeps it and that ending
        // the transaction removes it.
        assertTrue(new File(txn, "pr.dat").createNewFile());
        long enqueuedAt = now(prefs);

        // Attempt 0 is within a day of the enqueue time, so a 500 answer gives retry and the
        // transaction stays open.
        assertEquals(ListenableWorker.Result.retry(), runWorker(txn, enqueuedAt, 0));
        assertTrue(new File(txn, "pr.dat").exists());
        assertFalse(new File(txn, "dd.dat").exists());

        // The server-corrected clock moves past a day after the enqueue time.
        prefs.setServerTimeDiscrepancyMillis(DAY_MILLIS + 60_000L);
        // The enqueue time is unchanged, but corrected now is past enqueuedAt + DAY_MILLIS. The
        // second 500 therefore gives failure and the transaction ends done.
        assertEquals(ListenableWorker.Result.failure(), runWorker(txn, enqueuedAt, 1));
        assertTrue(new File(txn, "dd.dat").exists());
        assertFalse(new File(txn, "pr.dat").exists());
        // Two runs make two sends, and each 500 answer adds one error timestamp.
        assertEquals(2, sentFor("txn-2").size());
        assertEquals(2, prefs.getPdlApiErrorResponseTimestampList().size());
    }

    @Test
    public void withoutAnEnqueueTimeTheTwentiethRetryIsTheLast() throws Exception {
        File txn = readyTransaction("txn-3", "?status=503");

        // With no enqueue time, the limit follows runAttemptCount: attempt 20 still retries, and
        // attempt 21 fails and writes dd.dat.
        assertEquals(ListenableWorker.Result.retry(), runWorker(txn, null, 20));
        assertFalse(new File(txn, "dd.dat").exists());
        assertEquals(ListenableWorker.Result.failure(), runWorker(txn, null, 21));
        assertTrue(new File(txn, "dd.dat").exists());
    }

    @Test
    public void aClientErrorEndsTheTransactionWithoutARetry() throws Exception {
        File txn = readyTransaction("txn-4", "?status=404");

        // A 404 gives failure on the very first attempt, with no retry, and the transaction is
        // still marked done.
        assertEquals(ListenableWorker.Result.failure(), runWorker(txn, now(prefs), 0));
        assertTrue(new File(txn, "dd.dat").exists());
    }
}
