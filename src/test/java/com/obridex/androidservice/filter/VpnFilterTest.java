package com.obridex.androidservice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import result.RetrievalResult;
import start.AppTestComponent;
import start.DaggerAppTestComponent;
import start.RunningBackend;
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
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();
    private static DohServer doh;

    private CEApplication app;
    private AppComponent component;
    private PreferenceRepository prefs;
    private VpnTestDevice device;

    @BeforeClass
    public static void startStandIns() throws Exception {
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
        backend.server.setDohUrl(doh.url());
        backend.server.setPublicDohFilter(doh);
    }

    @AfterClass
    public static void stopStandIns() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        doh.stop();
    }

    @Before
    public void signIn() throws Exception {
        AndroidKeyStoreStandIn.install();
        app = (CEApplication) RuntimeEnvironment.getApplication();
        component = app.getAppComponent();
        prefs = component.getPreferenceRepository();
        AppTestComponent signIn = DaggerAppTestComponent.factory().create(app);
        RetrievalResult<?, AuthenticationCredentials> result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> signIn.commonAuthenticator()
                        .authenticate(new AuthenticationCredentials(USER, "active-pass-1", null, null), continuation));
        assertNotNull(result.getOrNull());
        device = new VpnTestDevice(app);
        device.installTheVpnManager(false);
    }

    @After
    public void tearDown() {
        device.tearDown();
        if (!doh.isRunning()) {
            try {
                doh.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void thePermissionScreensStartTheVpnAndTheClientRestartsAndStopsIt() throws Exception {
        device.installTheVpnManager(true);
        startTheVpnThroughThePermissionScreens();
        VpnServiceClient client = component.getVpnServiceClient();
        assertTrue(client.isVpnRunning());
        assertTrue(prefs.isVpnPermissionHasBeenGiven());
        assertEquals(1, device.tunnelsEstablished());
        // Opened again with the consent held, the permission screen has nothing to wait for.
        assertTrue(Robolectric.buildActivity(CEGetVPNPermissionActivity.class).create().get().isFinishing());
        // The engine protects its upstream sockets through the running service.
        VpnServiceJNIFacade.protectSocket(17);

        client.requestRestartService();
        device.deliverServiceIntents();
        device.awaitStatus(VpnStatus.STARTED);
        assertEquals(2, device.tunnelsEstablished());

        client.requestStopService();
        device.deliverServiceIntents();
        device.awaitStatus(VpnStatus.STOPPED);
        assertFalse(client.isVpnRunning());
    }

    @Test
    public void aStartThatGetsNoTunnelEndsStoppedAndALaterStartWorks() throws Exception {
        // Robolectric's VPN manager hands out no tunnel, as a device does without VPN consent.
        device.createTheService();
        VpnServiceClient client = component.getVpnServiceClient();
        client.requestStartService();
        device.deliverServiceIntents();
        device.awaitStatus(VpnStatus.STOPPED);
        assertFalse(client.isVpnRunning());

        device.installTheVpnManager(true);
        device.startThroughTheClient();
        assertTrue(device.tunnelOpen());
        // Android destroying the service takes the VPN down with it.
        device.destroyTheService();
        assertFalse(device.tunnelOpen());
    }

    @Test
    public void aStopWhileTheVpnIsStartingEndsStoppedWithTheTunnelClosed() throws Exception {
        device.installTheVpnManager(true);
        device.createTheService();
        device.holdTheNextTunnel();
        VpnServiceClient client = component.getVpnServiceClient();
        client.requestStartService();
        device.deliverServiceIntents();
        device.awaitTheTunnelRequest();
        client.requestStopService();
        device.deliverServiceIntents();
        device.releaseTheTunnel();
        device.awaitStatus(VpnStatus.STOPPED);
        assertFalse(device.tunnelOpen());
        assertEquals(VpnStatus.STOPPED, client.getStatus());
    }

    @Test
    public void theUsersListsDecideFirstAndTheDohFilterAnswersTheRest() throws Exception {
        device.installTheVpnManager(true);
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
        device.installTheVpnManager(true);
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

    private CoroutinePoweredVpnService startTheVpnThroughThePermissionScreens() throws Exception {
        CoroutinePoweredVpnService service = device.createTheService();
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

        device.deliverServiceIntents();
        device.awaitStatus(VpnStatus.STARTED);
        return service;
    }

    private void seedTheUsersList(BlockAllowListRepository repository) throws InterruptedException {
        BackendServer.BlockAllowList list = backend.server.userList(USER);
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
