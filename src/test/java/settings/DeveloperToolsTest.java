/*
 * Opens the developer tools the way a user does, from the settings screen. It checks that only the
 * day's support code unlocks them and that their buttons change app state. An accepted code is
 * kept in the static pendingCode, which is why openSignedIn clears it and why a second activity
 * instance still shows the tools. supportCode recomputes the expected code from a date; the other
 * tests tap tool buttons and read preferences or the screen's filter service.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.CEDeveloperToolsActivity;
import com.obridex.androidservice.CESettingsActivity;
import com.obridex.androidservice.R;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.preferences.PreferenceRepository;
import filter.check.DohTestMode;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The developer tools open with today's support code only, and their actions reach the app. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperToolsTest {
    private PreferenceRepository prefs;
    private CEDeveloperToolsActivity screen;

    @Before
    public void openSignedIn() {
        AndroidKeyStoreStandIn.install();
        // A code left by an earlier test would unlock the tools before any code is entered.
        CEDeveloperToolsActivity.pendingCode = null;
        prefs = ((CEApplication) RuntimeEnvironment.getApplication()).getAppComponent().getPreferenceRepository();
        prefs.setUser("active.user");
        CESettingsActivity settings = Robolectric.buildActivity(CESettingsActivity.class).setup().get();
        // The user's DNS filter settings, as the filter settings retrieval stores them.
        settings.userPreferenceRepositoryProvider.getUserPreferenceRepository()
                .setString("dohUrl", "https://127.0.0.1:8443/dns-query");
        // The tools screen is built from the intent that the settings row starts, as it would be
        // in the app.
        settings.findViewById(R.id.settings_developer_tools).performClick();
        screen = Robolectric.buildActivity(CEDeveloperToolsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** The support code Support would read out for the day. */
    private static String supportCode(LocalDate day) throws Exception {
        // The date is written as ddMMyyyy between two copies of the salt, hashed with MD5 and
        // formatted as 32 lowercase hex digits, zero-padded by %032x.
        String salted = "SD_SALT_PLACEHOLDER"
                + String.format("%02d%02d%04d", day.getDayOfMonth(), day.getMonthOfYear(), day.getYear())
                + "SD_SALT_PLACEHOLDER";
        String hash = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(salted.getBytes(StandardCharsets.UTF_8))));
        StringBuilder code = new StringBuilder();
        // The first nine hex digits are turned into digits only, with a to f becoming 0 to 5 and
        // digits kept; for example, 1a2b3c4d5 becomes 102132435.
        for (char c : hash.substring(0, 9).toCharArray()) {
            code.append(c >= 'a' ? (char) ('0' + (c - 'a')) : c);
        }
        // Inserting at 6 before inserting at 3 keeps the second index valid, so 102132435 becomes
        // 102-132-435.
        return code.insert(6, '-').insert(3, '-').toString();
    }

    private void enterCode(String code) {
        ((EditText) screen.findViewById(R.id.sd_code_input)).setText(code);
        screen.findViewById(R.id.sd_code_submit).performClick();
    }

    private boolean toolsShown() {
        return screen.findViewById(R.id.developer_buttons).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aWrongCodeIsRefused() {
        enterCode("123-456-789");
        assertFalse(toolsShown());
        assertEquals(screen.getString(R.string.invalid_sd_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todaysCodeUnlocksTheToolsAndKeepsThemUnlocked() throws Exception {
        // Today comes from the app's own current timestamp, so the expected code is for the same
        // date the screen checks.
        String code = supportCode(prefs.currentTimestamp().toDateTime().toLocalDate());
        enterCode(code);
        assertTrue(toolsShown());
        // The accepted code is stored in the static field, outside the activity instance.
        assertEquals(code, CEDeveloperToolsActivity.pendingCode);

        // Built without an intent and with no code entered: the stored pending code alone reopens
        // the tools.
        screen = Robolectric.buildActivity(CEDeveloperToolsActivity.class).setup().get();
        assertTrue(toolsShown());
    }

    @Test
    public void aFakeTelemetryEntryIsAdded() {
        // The button adds a single timestamp to the DoH error list in preferences.
        int before = prefs.getDohErrorResponseTimestampList().size();
        screen.findViewById(R.id.dev_tools_doh_error).performClick();
        assertEquals(before + 1, prefs.getDohErrorResponseTimestampList().size());
    }

    @Test
    public void dohErrorTestModeSwitchesTheFilterAndItsChecker() {
        screen.findViewById(R.id.dev_tools_doh_error_mode).performClick();
        // The tap switches the filter service and its checker to the error mode, and replaces the
        // DoH client's URL with one that answers with HTTP 500.
        assertEquals(DohTestMode.ERROR, screen.externalFilterService.mode);
        assertEquals(DohTestMode.ERROR, screen.externalFilterService.externalFilterServiceChecker.mode);
        assertEquals("https://httpbin.org/status/500",
                screen.externalFilterService.dnsOverHttpsClient.url().toString());
        assertEquals(screen.getString(R.string.make_clean_browsing_error_enabled), ShadowToast.getTextOfLatestToast());
    }
}
