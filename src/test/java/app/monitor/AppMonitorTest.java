/*
 * Runs the whole app under Robolectric against a running backend. Each test waits for the start-up
 * tasks, stores a signed-in user and broadcasts screen-on to start the monitor loop. It then waits
 * on MonitorState, the backend's records or platform shadows for the loop's effects. The tests
 * differ in what is granted beforehand: notification permission, consent, the accessibility
 * service, device admin or VPN preparation. That decides which block reason or phase the loop
 * settles on. After each test the app's coroutine scope is cancelled, which ends the loop, and the
 * backend's DoH URL and the VPN shadow are reset.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.MainLooper.idle;
import static start.MainLooper.waitFor;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.accessibility.AccessibilityEvent;

import app.network2.MainNetworkCallback;
import app.network2.NetworkCallbackHandler;
import app.preferences.PreferenceRepository;

import backend.BackendServer;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.CEDeviceAdminReceiver;
import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;
import com.obridex.androidservice.base.accessibility.AppAccessibilityService;
import com.obridex.androidservice.base.notification.RequestNotificationPermissionActivity;
import com.obridex.androidservice.base.onboarding.ui.RequestUserConsentActivity;
import com.obridex.androidservice.service.main.MainService;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The monitor loop as the app runs it: the app's start registers the display receiver, a signed-in
 * user's screen coming on starts the loop, and each pass asks the ability processors in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {
    /**
     * Static, so one server with its recorded requests, logs and registrations serves every test
     * in the class.
     */
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private CEApplication app;
    private PreferenceRepository prefs;
    private MonitorState monitorState;

    @BeforeClass
    public static void installTheKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Before
    public void awaitTheStart() throws InterruptedException {
        // The application Robolectric created for this test; its component supplies the same
        // preferences and state the loop uses.
        app = CEApplication.instance;
        prefs = app.getAppComponent().getPreferenceRepository();
        monitorState = app.getAppComponent().getMonitorState();
        // The start-up tasks run off the main thread; the start time is recorded last.
        waitFor("the start-up tasks", () -> prefs.getAppStartupTimestampMillis().isPositive());
    }

    /** The app's process ends with the test: its coroutines, the monitor loop among them, stop. */
    @After
    public void endTheLoop() {
        // Cancels the app-wide scope with no cause; the loop runs in it, so the loop stops.
        CoroutineScopeKt.cancel(app.getAppComponent().getAppCoroutineScopeProvider().scope, null);
        // Only the VPN test sets a DoH URL, and this keeps it from carrying over into later tests.
        backend.server.setDohUrl(null);
        ShadowVpnService.reset();
    }

    private MonitorState.BlockReason blockReason() {
        // Reads under the state object's lock, so a value the loop thread wrote while holding that
        // lock is visible here.
        synchronized (monitorState) {
            return monitorState.currentBlockReason;
        }
    }

    private MonitorState.MonitorPhase phase() {
        synchronized (monitorState) {
            return monitorState.phase;
        }
    }

    /** The next activity the app started that matches, waiting for the loop to start it. */
    private Intent startedActivity(Predicate<Intent> matching) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor("an activity start", () -> {
            Intent intent;
            // Drains the queue of started activities: intents that do not match are consumed and
            // dropped, so later calls cannot see them.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (matching.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Predicate<Intent> component(Class<?> screen) {
        // Intents without an explicit component never match.
        return intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    /** A seed account of the backend stand-in is stored; the screen coming on starts monitoring. */
    private void signInAndTurnTheScreenOn(String password) {
        prefs.setUser("active.user");
        prefs.setTextPassword(password);
        prefs.setSignedIn(true);
        // The broadcast reaches the display receiver that the app's start registered; with the
        // user stored as signed in, the loop starts.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }

    /** The steps that come after consent: the accessibility service runs, device admin is on. */
    private AppAccessibilityService accessibilityAndDeviceAdminOn() throws Exception {
        AppAccessibilityService service = Robolectric.buildService(AppAccessibilityService.class).create().get();
        // As the system connects it (protected).
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        // onServiceConnected is protected, so reflection has to open it before it can be called.
        connected.setAccessible(true);
        connected.invoke(service);
        // Marks the app's admin receiver as active, so the loop finds device admin on.
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, CEDeviceAdminReceiver.class));
        return service;
    }

    private String statusNotificationText() {
        // The status text is posted under id 1. The method returns null before the first post, so
        // waitFor can poll it from the start.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void withoutNotificationPermissionTheLoopReportsItAndOpensItsScreen() throws Exception {
        // With notifications turned off, the loop's first check that fails is the notification
        // permission.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        signInAndTurnTheScreenOn("active-pass-1");

        waitFor("the notification permission block", () -> blockReason() == MonitorState.BlockReason.NOTIFICATION_PERMISSION_NOT_GIVEN);
        assertEquals(MonitorState.MonitorPhase.ACTION_REQUIRED, phase());
        assertNotNull(startedActivity(component(RequestNotificationPermissionActivity.class)));
        // The first pass signed the stored credentials in against the backend.
        assertTrue(backend.server.requests().stream().anyMatch(r -> r.path.contains("/user/active.user/")));
    }

    @Test
    public void storedCredentialsThatNoLongerSignInPostTheSignedOutNotification() throws Exception {
        // This password is not accepted for the seed account, so the stored sign-in fails on the
        // first pass.
        signInAndTurnTheScreenOn("a-changed-password");

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The signed-out notification is posted under id 7; the test polls until it appears.
        waitFor("the signed-out notification", () -> shadowOf(notifications).getNotification(7) != null);
        assertTrue(prefs.isHasAuthenticationError());
        Notification signedOut = shadowOf(notifications).getNotification(7);
        assertEquals("ce_alert_with_badge_01", signedOut.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(signedOut.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theFirstPassChecksTheServerTimeAndRegistersTheDevice() throws Exception {
        // The backend reports its clock one hour (3,600,000 ms) ahead. The loop is expected to
        // store that difference, and the assertion below allows 10,000 ms either way.
        backend.server.setServerTimeOffsetMillis(3_600_000L);
        try {
            signInAndTurnTheScreenOn("active-pass-1");
            // The installation UUID is filled in once registration is done, so an empty value
            // means the registration is still pending.
            waitFor("the device registration", () -> !prefs.getInstallationUuid().isEmpty());
        } finally {
            // Reset in finally so that a timed-out wait does not leave the offset in place for
            // other tests.
            backend.server.setServerTimeOffsetMillis(0L);
        }

        assertTrue(backend.server.deviceRegistrations().containsKey(prefs.getInstallationUuid()));
        long offset = prefs.getServerTimeDiscrepancyMillis();
        assertTrue("offset " + offset, Math.abs(offset - 3_600_000L) < 10_000L);
        // Timestamps the app makes carry the same stored offset.
        assertEquals(offset, prefs.currentTimestamp().offsetMillis);
    }

    @Test
    public void grantingConsentMovesThePhaseOnAndTheStatusNotificationFollows() throws Exception {
        // Accessibility and device admin are granted first, so user consent is the only step left
        // for the loop to ask for.
        accessibilityAndDeviceAdminOn();
        MainService mainService = Robolectric.buildService(MainService.class).create().get();
        // Started before any pass: the persistent notification says setup is required.
        assertEquals(app.getString(R.string.setup_required_notification_text),
                shadowOf(mainService).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        signInAndTurnTheScreenOn("active-pass-1");

        waitFor("the consent block", () -> blockReason() == MonitorState.BlockReason.USER_CONSENT_NEEDED);
        assertEquals(MonitorState.MonitorPhase.ACTION_REQUIRED, phase());
        waitFor("the action-required notification",
                () -> app.getString(R.string.action_required_notification_text).equals(statusNotificationText()));
        // Passing the intent the loop started lets the activity get any extras the loop put in it.
        Intent consentScreen = startedActivity(component(RequestUserConsentActivity.class));

        // The user agrees on the screen the loop opened.
        RequestUserConsentActivity consent = Robolectric.buildActivity(RequestUserConsentActivity.class, consentScreen).setup().get();
        // Clicking the next button is how the user gives consent on this screen.
        consent.findViewById(R.id.next_button).performClick();

        waitFor("monitoring", () -> phase() == MonitorState.MonitorPhase.MONITORING);
        // Once the phase is monitoring, no block reason remains.
        assertEquals(null, blockReason());
        waitFor("the monitoring notification", () -> "Monitoring is active for active.user.".equals(statusNotificationText()));
    }

    @Test
    public void anAlwaysPrivateBrowserInFrontBlocksAndIsReportedOnce() throws Exception {
        // Consent, accessibility and admin are all granted beforehand, so the loop goes straight
        // to monitoring.
        prefs.markUserConsentGiven();
        AppAccessibilityService accessibility = accessibilityAndDeviceAdminOn();
        signInAndTurnTheScreenOn("active-pass-1");
        waitFor("monitoring", () -> phase() == MonitorState.MonitorPhase.MONITORING);

        AccessibilityEvent focus = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        focus.setPackageName("org.mozilla.focus");
        focus.setClassName("org.mozilla.focus.activity.MainActivity");
        // Hands a window-state change for the browser's main activity to the service, as the
        // system would when the app comes to the front.
        accessibility.onAccessibilityEvent(focus);

        waitFor("the incognito block", () -> blockReason() == MonitorState.BlockReason.PERMANENT_INCOGNITO_APP_IN_USE);
        // Waits 2.5 s after the block so that later passes have time to send more reports; exactly
        // one report must be found.
        Thread.sleep(2_500L);
        List<BackendServer.ActivityLog> reports = backend.server.activityLogs().stream()
                .filter(log -> log.kind().equals("circumventionRecord")).collect(Collectors.toList());
        assertEquals(1, reports.size());
        assertEquals("org.mozilla.focus", reports.get(0).entry.getAsJsonObject("circumventionRecord").get("app_name").getAsString());
    }

    @Test
    public void losingTheVpnNetworkWithFilteringOnAsksTheVpnToRestartAndPrivateDnsGoingOffIsToasted() throws Exception {
        // The user's filter settings carry a DoH URL: DNS filtering is on, so the VPN is needed.
        backend.server.setDohUrl("https://127.0.0.1:9/dns-query");
        // The user gave the VPN consent before (Android's prepare has nothing to ask).
        ShadowVpnService.setPrepareResult(null);
        prefs.markUserConsentGiven();
        accessibilityAndDeviceAdminOn();
        signInAndTurnTheScreenOn("active-pass-1");
        waitFor("monitoring", () -> phase() == MonitorState.MonitorPhase.MONITORING);

        // Android reports Wi-Fi and then our VPN (its tunnel address) to the app's network callback.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Finds the app's main callback among the callbacks registered with the
        // ConnectivityManager shadow and calls it directly, in place of the platform.
        MainNetworkCallback callback = (MainNetworkCallback) shadowOf(connectivity).getNetworkCallbacks().stream()
                .filter(c -> c instanceof MainNetworkCallback).findFirst().orElseThrow();
        Network wifi = ShadowNetwork.newInstance(100);
        NetworkCapabilities wifiCapabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifiCapabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifiCapabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifiCapabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Each network's capabilities and link properties are set on the shadow before
        // onAvailable, so anything the callback asks ConnectivityManager about these networks is
        // already answered.
        shadowOf(connectivity).setNetworkCapabilities(wifi, wifiCapabilities);
        shadowOf(connectivity).setLinkProperties(wifi, new LinkProperties());
        Network vpn = ShadowNetwork.newInstance(200);
        NetworkCapabilities vpnCapabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpnCapabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(vpn, vpnCapabilities);
        LinkProperties tunnel = new LinkProperties();
        // The VPN network carries a tunnel address in its link properties.
        tunnel.addLinkAddress(new LinkAddress("10.8.0.1/32"));
        shadowOf(connectivity).setLinkProperties(vpn, tunnel);
        callback.onAvailable(wifi);
        callback.onAvailable(vpn);
        // Gives the callback and the loop time to act; while the VPN network is up, the phase
        // stays at monitoring.
        Thread.sleep(2_500L);
        assertEquals(MonitorState.MonitorPhase.MONITORING, phase());
        while (shadowOf(app).getNextStartedService() != null) {
            // Only what follows the loss counts.
        }

        // Losing the VPN network while DNS filtering is on is expected to block with
        // VPN_NOT_ACTIVE and to ask for a restart.
        callback.onLost(vpn);

        waitFor("the VPN block", () -> blockReason() == MonitorState.BlockReason.VPN_NOT_ACTIVE);
        waitFor("the VPN restart", () -> {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // The restart is recognised by the action of a started service intent; other
                // started services are drained and skipped.
                if ("com.obridex.androidservice.VPN_RESTART".equals(service.getAction())) {
                    return true;
                }
            }
            return false;
        });

        // Private DNS, which would bypass the filter, goes off on Wi-Fi: the user is told.
        NetworkCallbackHandler linkWatcher = (NetworkCallbackHandler) shadowOf(connectivity).getNetworkCallbacks().stream()
                .filter(c -> c instanceof NetworkCallbackHandler).findFirst().orElseThrow();
        LinkProperties privateDnsOn = new LinkProperties();
        privateDnsOn.setUsePrivateDns(true);
        linkWatcher.onLinkPropertiesChanged(wifi, privateDnsOn);
        // Turning private DNS on does not raise a toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        linkWatcher.onLinkPropertiesChanged(wifi, new LinkProperties());
        // The toast appears only when a link that had private DNS reports it gone.
        assertEquals(app.getString(R.string.private_dns_disabled_toast_message), ShadowToast.getTextOfLatestToast());
    }
}
