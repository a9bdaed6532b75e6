/*
 * Tests sign-in through the app's authenticator against a backend server run by a class rule. Each
 * test builds a new Dagger test component, signs in by running the suspending authenticate call to
 * completion, and checks the result and what the preference repository then holds. One backend
 * serves every test in the class, with its DoH URL set once before they run. The tests cover good
 * credentials, a wrong password and a stopped server.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.auth.AccountStatus;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferences;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import result.RetrievalResult;
import start.AppTestComponent;
import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/** Sign-in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
    /**
     * The backend hands this URL out as the user's filter setting; the first test expects it back
     * unchanged in the user's preferences.
     */
    private static final String DOH_URL = "https://127.0.0.1:8443/dns-query";
    /**
     * A class rule, so the server and any change to it, such as a stop, carry over from one test
     * to the next.
     */
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private AppTestComponent component;
    private PreferenceRepository prefs;

    @BeforeClass
    public static void pointTheFilterSettingsAtTheDohUrl() {
        backend.server.setDohUrl(DOH_URL);
    }

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        // A new component for each test, built on that test's Robolectric application.
        component = DaggerAppTestComponent.factory().create(RuntimeEnvironment.getApplication());
        prefs = component.preferenceRepository();
    }

    private RetrievalResult<? extends AccountStatus, AuthenticationCredentials> signIn(String user, String password)
            throws InterruptedException {
        // runBlocking turns the suspending authenticate into a blocking call by passing its
        // continuation through. The credentials carry only a user and a password, with the last
        // two fields null.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                component.commonAuthenticator().authenticate(new AuthenticationCredentials(user, password, null, null), continuation));
    }

    @Test
    public void goodCredentialsStoreKeySecretUserInformationAndFilter() throws Exception {
        // getOrNull gives null on any failure, so a failed sign-in shows up as a
        // NullPointerException on the next line.
        AuthenticationCredentials creds = signIn("active.user", "active-pass-1").getOrNull();

        assertEquals("k-active-0001", creds.getUserKey());
        assertEquals("s-active-0001", creds.getUserSecret());
        assertEquals("active.user", prefs.getUser());
        assertTrue(prefs.isSignedIn());
        assertTrue(prefs.isFullyAuthenticated());
        assertEquals("1001", prefs.getUserId());
        UserPreferences user = component.userPreferenceRepositoryProvider().getUserPreferenceRepositoryFor("active.user");
        assertTrue(user.isScreenAccountabilityEnabled());
        assertEquals(DOH_URL, user.getString("dohUrl"));
        assertTrue(user.isDnsFilterDohUrlValid());
    }

    @Test
    public void aWrongPasswordGivesInvalidCredentials() throws Exception {
        // RequestOutcome is a data class, so equality compares the AccountStatus it holds.
        assertEquals(new RetrievalResult.RequestOutcome<>(AccountStatus.INVALID_CREDENTIALS),
                signIn("active.user", "wrong-password"));
        assertFalse(prefs.isSignedIn());
    }

    @Test
    public void noServerGivesAConnectionProblem() throws Exception {
        // The server is started again in finally, so later tests in the class find it running even
        // when this assertion fails.
        backend.server.stop();
        try {
            assertEquals(new RetrievalResult.RequestOutcome<>(AccountStatus.CONNECTION_PROBLEM),
                    signIn("active.user", "active-pass-1"));
        } finally {
            backend.server.start();
        }
        // The failed attempt records exactly one no-response timestamp.
        assertEquals(1, prefs.getClientApiNoResponseTimestampList().size());
    }
}
