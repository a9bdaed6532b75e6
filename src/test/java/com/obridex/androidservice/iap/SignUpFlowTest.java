package com.obridex.androidservice.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.MainLooper.idle;
import static start.MainLooper.waitFor;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;

import androidx.webkit.WebMessageCompat;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.preferences.PreferenceRepository;

import backend.BackendServer;

import com.android.billingclient.api.BillingClientStandIn;
import com.google.gson.JsonObject;
import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.iap.ui.IapWebMessageListener;
import com.obridex.androidservice.iap.ui.SignUpActivity;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppTestComponent;
import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The sign-up screen against the backend and Play Billing stand-ins: the page load, the page's
 * messages, an unpaid purchase, a paid one finalized by the worker, and a refused finalize.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {
    /**
     * The server lives for the whole class, so each test signs up its own usernames and its
     * accounts and finalizations don't mix with another test's.
     */
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private CEApplication app;
    private PreferenceRepository prefs;
    private SignUpActivity activity;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        app = (CEApplication) RuntimeEnvironment.getApplication();
        prefs = app.getAppComponent().getPreferenceRepository();
        // WorkManager keeps its instance in a static; each test's app gets its own, with the app's
        // configuration (its worker factory) and an in-memory work database.
        Configuration configuration = app.getWorkManagerConfiguration();
        // setDelegate changes what WorkManager.getInstance(app) returns, so the work the app
        // enqueues and the work finalizeWork reads come from this same instance.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        // Clearing the static leaves nothing of this test's work for the next test's setUp to
        // inherit.
        WorkManagerImpl.setDelegate(null);
    }

    private void openSignUp() {
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Runs the main-looper tasks that setup queued, so the screen's first steps, such as
        // starting the page load, have run before the test goes on.
        idle();
    }

    /** What the page's script does: googleIap.postMessage(JSON.stringify(message)). */
    private void post(String json) {
        // A new listener over the activity's view model is made for each message. The origin is
        // the backend's base URL and the message comes from the main frame with no reply proxy, as
        // when the backend's page posts it.
        new IapWebMessageListener(activity.viewModel.getValue())
                .onPostMessage(activity.webView, new WebMessageCompat(json), Uri.parse(backend.server.baseUrl()), true, null);
    }

    /**
     * The values are spliced into the JSON as they are, so they must hold no quotes or
     * backslashes. Credentials go first because a payment request without them is ignored.
     */
    private void requestPayment(String username, String password, String plan) {
        post("{\"type\":\"user_credentials\",\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
        post("{\"type\":\"request_payment\",\"plan\":\"" + plan + "\"}");
    }

    /**
     * get() blocks on the query's future, and any failure becomes an AssertionError so the test
     * fails.
     */
    private WorkInfo.State finalizeWork() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("GOOGLE_IAP_FINALIZE").get();
            // null means nothing has been enqueued under the name yet; otherwise the first entry's
            // state is reported.
            return work.isEmpty() ? null : work.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void theNewMemberPageLoadsFromTheBackendWithoutAuthorization() throws Exception {
        openSignUp();
        waitFor("the page load", () -> shadowOf(activity.webView).getLastLoadedUrl() != null);

        // Without a signed-in user the screen loads the new-member path and adds no headers.
        assertEquals(backend.server.baseUrl() + "/signup-v2/?use_google_iap_billing=true", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getLastAdditionalHttpHeaders().isEmpty());
    }

    @Test
    public void aFreeAccountGetsTheUpgradePageWithItsAuthorization() throws Exception {
        AppTestComponent component = DaggerAppTestComponent.factory().create(app);
        // Signing in before the screen opens makes the activity load the free-account upgrade
        // page.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> component.commonAuthenticator()
                .authenticate(new AuthenticationCredentials("free.user", "free-pass-1", null, null), continuation));
        assertEquals("free.user", prefs.getUser());

        openSignUp();
        waitFor("the page load", () -> shadowOf(activity.webView).getLastLoadedUrl() != null);

        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertEquals(backend.server.baseUrl() + "/signup-v2/explain-upgrade-free-account?use_google_iap_billing=true", url);
        Map<String, String> headers = shadowOf(activity.webView).getLastAdditionalHttpHeaders();
        // Replays the WebView's request with its extra headers over a plain OkHttp client. A 200
        // whose body names free.user shows that those headers carry the user's authorization.
        Request.Builder page = new Request.Builder().url(url);
        headers.forEach(page::header);
        try (Response response = new OkHttpClient().newCall(page.build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().contains("free.user"));
        }
    }

    @Test
    public void eachPageMessageDoesWhatItSays() throws Exception {
        openSignUp();

        // A payment request before any credentials is ignored.
        post("{\"type\":\"request_payment\",\"plan\":\"ce_android_monthly\"}");
        // An empty SKU means the request stored nothing.
        assertEquals("", prefs.getGoogleIapSubscriptionSku());

        post("{\"type\":\"user_credentials\",\"username\":\"new.member\",\"password\":\"new-pass-1\"}");
        assertEquals("new.member", prefs.getMostRecentSignUpUsername());
        assertEquals("new-pass-1", prefs.getMostRecentSignUpPassword());

        post("{\"type\":\"request_payment\",\"plan\":\"ce_android_monthly\"}");
        assertEquals("ce_android_monthly", prefs.getGoogleIapSubscriptionSku());
        // The payment request starts a purchase flow, and the flow has ended once a dialog shows.
        waitFor("the purchase flow to end", () -> shownDialog() != null);

        post("{\"type\":\"cancel_signup_flow\"}");
        // Cancelling clears the stored sign-up credentials before the screen closes.
        assertEquals("", prefs.getMostRecentSignUpUsername());
        assertEquals("", prefs.getMostRecentSignUpPassword());
        waitFor("the screen to close", () -> activity.isFinishing());
    }

    @Test
    public void anUnpaidPurchaseEndsCancelledWithNothingFinalized() throws Exception {
        // The backend holds this account as pending until a finalize succeeds.
        backend.server.signUp("unpaid.member", "unpaid-pass-1");
        openSignUp();

        requestPayment("unpaid.member", "unpaid-pass-1", "ce_android_monthly");
        waitFor("the cancelled dialog", () -> shownDialog() != null);

        AlertDialog dialog = shownDialog();
        assertEquals("Purchase cancelled", title(dialog));
        assertEquals(View.VISIBLE, activity.activitySignUpBinding.progressContainer.getVisibility());
        // An empty finalize payload, the account still pending and no sign-in together show that
        // nothing was finalized.
        assertEquals("", prefs.getGoogleIapFinalizePayload());
        assertEquals(BackendServer.STATUS_PENDING, backend.server.account("unpaid.member").status);
        assertFalse(prefs.isSignedIn());

        // Resume brings the sign-up page back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, activity.activitySignUpBinding.progressContainer.getVisibility());
    }

    @Test
    public void aPaidPurchaseIsFinalizedAndTheNewAccountSignedIn() throws Exception {
        backend.server.signUp("paid.member", "paid-pass-1");
        openSignUp();

        // Queued before the request, so the purchase that request starts completes with this
        // token.
        BillingClientStandIn.completeNextPurchase("token-paid-1");
        requestPayment("paid.member", "paid-pass-1", "ce_android_yearly");
        // Both conditions must hold: the activity is set to finish on pause, and the unique
        // finalize work has succeeded.
        waitFor("the finalize worker", () -> activity.getShouldFinishOnPause() && finalizeWork() == WorkInfo.State.SUCCEEDED);

        // Finalizations pile up across tests on the shared server, so the record is picked out by
        // username.
        JsonObject finalized = backend.server.finalizations().stream()
                .filter(f -> f.get("username").getAsString().equals("paid.member")).findFirst().orElse(null);
        assertNotNull(finalized);
        assertEquals("token-paid-1", finalized.get("purchase_token").getAsString());
        assertEquals("ce_android_yearly", finalized.get("subscription_plan_id").getAsString());
        assertEquals(app.getPackageName(), finalized.get("package_name").getAsString());
        assertEquals("Enabled", backend.server.account("paid.member").status);
        assertEquals("paid.member", prefs.getUser());
        assertEquals("paid-pass-1", prefs.getTextPassword());
        assertTrue(prefs.isSignedIn());
        assertFalse(prefs.isSignUpProcessIsPending());
        // A successful finalize also signs the new account in and starts monitoring.
        assertTrue(app.getAppComponent().getMonitorState().monitoringActive);
        assertEquals("Your account is ready.", activity.activitySignUpBinding.messageText.getText().toString());
        assertEquals(null, shownDialog());
    }

    @Test
    public void aRefusedFinalizeShowsTheFinalizeFailedDialog() throws Exception {
        backend.server.signUp("refused.member", "refused-pass-1");
        openSignUp();

        // A plan the backend doesn't know: it answers the finalize with 400.
        BillingClientStandIn.completeNextPurchase("token-refused-1");
        requestPayment("refused.member", "refused-pass-1", "ce_android_unknown");
        // The finalize is refused, so the failure dialog shows instead of the success message.
        waitFor("the finalize-failed dialog", () -> shownDialog() != null);

        assertEquals("Account setup failed", title(shownDialog()));
        // No finalization was recorded for this user, and the account stays pending as before.
        assertTrue(backend.server.finalizations().stream().noneMatch(f -> f.get("username").getAsString().equals("refused.member")));
        assertEquals(BackendServer.STATUS_PENDING, backend.server.account("refused.member").status);
    }
}
