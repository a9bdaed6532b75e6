/*
 * Tests that the handler installed at app start counts a crash in preferences and then passes the
 * throwable to the next handler.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.preferences.PreferenceRepository;

import com.obridex.androidservice.CEApplication;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingHandlerTest {
    @Test
    public void theStartCountsACrashAndHandsItOn() {
        AndroidKeyStoreStandIn.install();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // The app's start left a CrashReportingHandler as the default handler.
        assertEquals(CrashReportingHandler.class, installed.getClass());
        PreferenceRepository prefs = CEApplication.instance.getAppComponent().getPreferenceRepository();
        int before = prefs.getCrashTimestampMillisList().size();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        RuntimeException crash = new RuntimeException("boom");
        // A fresh handler gets a lambda as its next handler, so the test captures the throwable
        // instead of letting it end the process.
        new CrashReportingHandler(CEApplication.instance, (thread, th) -> handedOn.set(th))
                .uncaughtException(Thread.currentThread(), crash);
        assertEquals(before + 1, prefs.getCrashTimestampMillisList().size());
        assertSame(crash, handedOn.get());
    }
}
