package com.obridex.androidservice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.IVpnManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import api.BackendUrl;

import app.blocklist.BlockAllowListDelta;
import app.blocklist.BlockAllowListItem;
import app.di.AppComponent;
import app.preferences.PreferenceRepository;

import backend.BackendData;
import backend.BackendServer;
import backend.DohServer;

import com.google.gson.Gson;
import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.CEEnableVPNActivity;
import com.obridex.androidservice.CEGetVPNPermissionActivity;
import com.obridex.androidservice.R;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.CEBlockAllowDatabase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVpnService;

import result.RetrievalResult;
import status.VpnStatus;
import stubs.keystore.AndroidKeyStoreStandIn;
import vpn.VpnServiceClient;

/**
 * The filtering VPN from the app's start, for a user signed in against the backend stand-in: the
 * permission screens start it, the native engine's up-calls (driven here as libcenative would make
 * them) get the user's list verdicts and the DoH filter's, and the DoH filter fails open while its
 * stand-in is down until the checker sees it back.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnFilterTest {
    private static final String USER = "active.user";
    private static BackendServer backend;
    private static DohServer doh;

    private CEApplication app;
    private AppComponent component;
    private PreferenceRepository prefs;
    private ServiceController<CoroutinePoweredVpnService> controller;
    private int startId;
    private final AtomicInteger tunnelsEstablished = new AtomicInteger();

    @BeforeClass
    public static void startStandIns() throws Exception {
        backend = BackendServer.fromDefaultData().start();
        doh = DohServer.fromData(BackendData.loadDefault()).useHttps().start();
        // Test-only configuration: the app's HTTP client trusts the JVM's default trust store, here
        // the DoH stand-in's self-signed certificate.
        Path trustStore = Files.createTempFile("doh-stand-in", ".p12");
        doh.writeTrustStore(trustStore, "stand-in");
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JDK's TLS engine (the DoH stand-in's server side, when the JDK provides its TLS) is set
        // up now: set up once Robolectric has put its Conscrypt provider first, it would take
        // Conscrypt's EC parameters, which it can't read.
        SSLContext.getDefault().createSSLEngine();
        backend.setDohUrl(doh.url());
        backend.setPublicDohFilter(doh);
        System.setProperty(BackendUrl.PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopStandIns() {
        System.clearProperty(BackendUrl.PROPERTY);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        backend.stop();
        doh.stop();
    }

    @Before
    public void signIn() throws Exception {
        AndroidKeyStoreStandIn.install();
        app = (CEApplication) RuntimeEnvironment.getApplication();
        component = app.getAppComponent();
        prefs = component.getPreferenceRepository();
        SignInTestComponent signIn = DaggerSignInTestComponent.factory().create(app);
        RetrievalResult<?, AuthenticationCredentials> result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> signIn.commonAuthenticator()
                        .authenticate(new AuthenticationCredentials(USER, "active-pass-1", null, null), continuation));
        assertNotNull(result.getOrNull());
        installTheVpnManager(false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        if (!doh.isRunning()) {
            try {
                doh.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        CEBlockAllowDatabase database = CEBlockAllowDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            CEBlockAllowDatabase.Companion.setInstance(null);
        }
    }

    @Test
    public void thePermissionScreensStartTheVpnAndTheClientRestartsAndStopsIt() throws Exception {
        giveTheDeviceATunnel();
        startTheVpnThroughThePermissionScreens();
        VpnServiceClient client = component.getVpnServiceClient();
        assertTrue(client.isVpnRunning());
        assertTrue(prefs.isVpnPermissionHasBeenGiven());
        assertEquals(1, tunnelsEstablished.get());
        // The engine protects its upstream sockets through the running service.
        VpnServiceJNIFacade.protectSocket(17);

        client.requestRestartService();
        deliverServiceIntents();
        awaitStatus(VpnStatus.STARTED);
        assertEquals(2, tunnelsEstablished.get());

        client.requestStopService();
        deliverServiceIntents();
        awaitStatus(VpnStatus.STOPPED);
        assertFalse(client.isVpnRunning());
    }

    @Test
    public void aStartThatGetsNoTunnelEndsStoppedAndALaterStartWorks() throws Exception {
        // Robolectric's VPN manager hands out no tunnel, as a device does without VPN consent.
        createTheService();
        VpnServiceClient client = component.getVpnServiceClient();
        client.requestStartService();
        deliverServiceIntents();
        awaitStatus(VpnStatus.STOPPED);
        assertFalse(client.isVpnRunning());

        giveTheDeviceATunnel();
        client.requestStartService();
        deliverServiceIntents();
        awaitStatus(VpnStatus.STARTED);
    }

    @Test
    public void theUsersListsDecideFirstAndTheDohFilterAnswersTheRest() throws Exception {
        giveTheDeviceATunnel();
        CoroutinePoweredVpnService service = startTheVpnThroughThePermissionScreens();
        seedTheUsersList(service.blockAllowListRepository);
        // The first DoH call finds the filter not yet confirmed: it fails open while the checker
        // confirms it.
        awaitDecision("blocked.example", BlockDecisionInfo::getDomainOnBlockList);
        doh.clearQueries();

        BlockDecisionInfo games = decision("games.example");
        assertTrue(games.getDomainOnBlockList());
        assertFalse(games.getDomainOnAllowList());
        BlockDecisionInfo school = decision("www.school.example");
        assertTrue(school.getDomainOnAllowList());
        assertFalse(school.getDomainOnBlockList());
        BlockDecisionInfo blocked = decision("blocked.example");
        assertTrue(blocked.getDomainOnBlockList());
        BlockDecisionInfo open = decision("open.example");
        assertFalse(open.getDomainOnBlockList());
        assertFalse(open.getDomainOnAllowList());
        assertEquals("fwAAAQ==", open.getDohResolvedIpAddressBase64());
        assertEquals("open.example", open.getRequestedDomainName());
        assertTrue(open.getDnsFilteringUser());
        assertTrue(open.getScreenAccountabilityUser());
        // Only the names without a local verdict went to the DoH filter.
        assertEquals(Arrays.asList("blocked.example", "open.example"), doh.queries());
    }

    @Test
    public void theFilterFailsOpenWhileTheDohFilterIsDownAndTheCheckerRestoresIt() throws Exception {
        giveTheDeviceATunnel();
        startTheVpnThroughThePermissionScreens();
        awaitDecision("blocked.example", BlockDecisionInfo::getDomainOnBlockList);

        doh.stop();
        for (int i = 0; i < 4; i++) {
            assertFalse(decision("blocked.example").getDomainOnBlockList());
        }
        doh.clearQueries();
        doh.start();

        // The checker probes every 10 s and restores once fewer than 25% of the last 25 s failed.
        awaitDecision("blocked.example", BlockDecisionInfo::getDomainOnBlockList);
        assertTrue(doh.queries().contains("dns-filter.example"));
        // One outage and one restore at the start (the filter is confirmed on first use), and this one.
        assertEquals(2, prefs.getDohOutageTimestampList().size());
        assertEquals(2, prefs.getDohRestoredTimestampList().size());
        assertFalse(prefs.getDohErrorResponseTimestampList().isEmpty());
    }

    private void giveTheDeviceATunnel() {
        installTheVpnManager(true);
    }

    /**
     * Android's VPN manager: with the user's consent establish hands out the tunnel's descriptor,
     * without it nothing (as Robolectric's own answers).
     */
    private void installTheVpnManager(boolean consented) {
        File tunnel = new File(app.getCacheDir(), "tun0");
        IVpnManager manager = (IVpnManager) Proxy.newProxyInstance(IVpnManager.class.getClassLoader(),
                new Class<?>[] {IVpnManager.class}, (proxy, method, args) -> {
                    if (!consented || !method.getName().equals("establishVpn")) {
                        return null;
                    }
                    tunnelsEstablished.incrementAndGet();
                    return new TunnelDescriptor(ParcelFileDescriptor.open(tunnel,
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE));
                });
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, manager);
    }

    /**
     * The tunnel's descriptor (a file here). Its detach hands over the descriptor number as on a
     * device: Android 15's own detachFd needs libcore's FileDescriptor.getOwnerId$, which the JVM
     * under Robolectric lacks.
     */
    private static final class TunnelDescriptor extends ParcelFileDescriptor {
        TunnelDescriptor(ParcelFileDescriptor file) {
            super(file);
        }

        @Override
        public int detachFd() {
            return getFd();
        }
    }

    /** Created as Android creates it; a client that binds gets its binder. */
    private CoroutinePoweredVpnService createTheService() {
        controller = Robolectric.buildService(CoroutinePoweredVpnService.class).create();
        CoroutinePoweredVpnService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoroutinePoweredVpnService.class), service.onBind(new Intent()));
        return service;
    }

    private CoroutinePoweredVpnService startTheVpnThroughThePermissionScreens() throws Exception {
        CoroutinePoweredVpnService service = createTheService();
        ActivityController<CEEnableVPNActivity> enable = Robolectric.buildActivity(CEEnableVPNActivity.class).setup();
        enable.get().findViewById(R.id.enable_button).performClick();
        Intent permission = shadowOf(enable.get()).getNextStartedActivity();
        assertEquals(CEGetVPNPermissionActivity.class.getName(), permission.getComponent().getClassName());

        // The system's consent dialog comes up and the user accepts it.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        CEGetVPNPermissionActivity activity = Robolectric.buildActivity(CEGetVPNPermissionActivity.class, permission).create().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);

        deliverServiceIntents();
        awaitStatus(VpnStatus.STARTED);
        return service;
    }

    /** What Android does with the startService calls: onStartCommand, and the bind's connection. */
    private void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitStatus(VpnStatus status) throws InterruptedException {
        VpnServiceClient client = component.getVpnServiceClient();
        long end = System.currentTimeMillis() + 10_000L;
        while (client.getStatus() != status && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertEquals(status, client.getStatus());
    }

    private void seedTheUsersList(BlockAllowListRepository repository) throws InterruptedException {
        BackendServer.BlockAllowList list = backend.userList(USER);
        ArrayList<BlockAllowListItem> toAdd = new ArrayList<>();
        for (BackendServer.Rule rule : list.rules()) {
            toAdd.add(new BlockAllowListItem(rule.name, rule.action));
        }
        BlockAllowListDelta delta = new BlockAllowListDelta(0, list.version(), toAdd, new ArrayList<>());
        // The start launches the database set-up for the user without waiting for it.
        long end = System.currentTimeMillis() + 10_000L;
        while (true) {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> repository.getVersionSnapshot(continuation));
                break;
            } catch (RuntimeException notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(20L);
            }
        }
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> repository.applyDelta(delta, false, continuation));
    }

    /** The up-call the native engine makes for each DNS question. */
    private static BlockDecisionInfo decision(String domain) throws InterruptedException {
        return new Gson().fromJson(VpnServiceJNIFacade.retrieveBlockDecisionInfo(domain), BlockDecisionInfo.class);
    }

    private static void awaitDecision(String domain, Predicate<BlockDecisionInfo> expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000L;
        while (!expected.test(decision(domain)) && System.currentTimeMillis() < end) {
            Thread.sleep(500L);
        }
        assertTrue(domain, expected.test(decision(domain)));
    }
}
