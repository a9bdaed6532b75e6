package telemetry;

import static org.junit.Assert.assertEquals;

import app.preferences.PreferenceRepository;

import backend.DohServer;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;

import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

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

/** The filter check through the signed-in user's DoH filter (the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class FilterCheckingServiceTest {
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();
    private static DohServer doh;

    @BeforeClass
    public static void startStandIns() throws Exception {
        doh = new DohServer(Collections.singletonList("dns-filter.example")).start();
        backend.server.setDohUrl(doh.url());
    }

    @AfterClass
    public static void stopStandIns() {
        doh.stop();
    }

    @Test
    public void aBlockedCheckNameCountsAsGoodAnAnsweredOneAsFail() throws Exception {
        AndroidKeyStoreStandIn.install();
        AppTestComponent component = DaggerAppTestComponent.factory().create(RuntimeEnvironment.getApplication());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> component.commonAuthenticator()
                .authenticate(new AuthenticationCredentials("active.user", "active-pass-1", null, null), c));
        PreferenceRepository prefs = component.preferenceRepository();

        component.filterCheckingService().checkFilters();
        doh.unblock("dns-filter.example");
        component.filterCheckingService().checkFilters();

        assertEquals(1, prefs.getFilterCheckGoodTimestampMillisList().size());
        assertEquals(1, prefs.getFilterCheckFailTimestampMillisList().size());
    }
}
