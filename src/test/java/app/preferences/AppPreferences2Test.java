/*
 * Tests AppPreferences2, which keeps values in the "cvnt" shared preferences encrypted with keys
 * from the installed keystore. It also covers the per-user provider that depends on the stored
 * user name, the server-time offset carried by currentTimestamp, and the timestamp lists that are
 * capped in size.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.timestamp.Timestamp;
import keystore.KeystoreCipher;

import java.security.KeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppPreferences2Test {
    private Context context;
    private AppPreferences2 prefs;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        context = RuntimeEnvironment.getApplication();
        // Each test builds a fresh AppPreferences2 over the application context.
        prefs = new AppPreferences2(context, new KeystoreCipher());
    }

    @Test
    public void signInCredentialsAreStoredEncryptedAndReadBack() {
        prefs.setUser("alice@example.com");
        prefs.setTextPassword("s3cret!");

        // Reads the raw preference file to show that the user name is stored as ciphertext, not as
        // the plain value.
        String stored = context.getSharedPreferences("cvnt", Context.MODE_PRIVATE).getString("user", "");
        assertFalse(stored.isEmpty());
        assertNotEquals("alice@example.com", stored);

        // A second instance with its own new cipher reads the same values back, so decryption
        // depends on the keystore key, not on state held by the first instance.
        AppPreferences2 later = new AppPreferences2(context, new KeystoreCipher());
        assertEquals("alice@example.com", later.getUser());
        assertEquals("s3cret!", later.getTextPassword());
        assertTrue(later.isFullyAuthenticated());
    }

    @Test
    public void aValueThatNoLongerDecryptsSignsTheUserOut() throws Exception {
        prefs.setUser("alice@example.com");
        prefs.setTextPassword("s3cret!");
        UserPreferenceRepositoryProvider provider = new UserPreferenceRepositoryProvider(context, prefs, new KeystoreCipher());
        assertTrue(provider.findUserPreferenceRepository().present);

        // The keystore lost the key the user name was encrypted with.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("user");

        // Only the "user" key was deleted, yet the password also reads back empty. A failed
        // decryption sets the authentication-error flag, which signs the user out, so the provider
        // finds no repository any more.
        assertEquals("", prefs.getUser());
        assertEquals("", prefs.getTextPassword());
        assertTrue(prefs.isHasAuthenticationError());
        assertFalse(prefs.isFullyAuthenticated());
        assertFalse(provider.findUserPreferenceRepository().present);
    }

    @Test
    public void nowCarriesTheServerTimeDiscrepancyUnlessCorrectionIsOff() {
        // A 90,000 ms discrepancy becomes the offset, and the instant stays on the device clock.
        prefs.setServerTimeDiscrepancyMillis(90_000L);
        long before = System.currentTimeMillis();
        Timestamp now = prefs.currentTimestamp();
        assertEquals(90_000L, now.offsetMillis);
        assertTrue(now.instantMillis >= before);

        // Turning correction off zeroes the offset even though the discrepancy is still stored.
        prefs.setServerTimeCorrectionDisabled(true);
        assertEquals(0L, prefs.currentTimestamp().offsetMillis);
    }

    @Test
    public void healthListsKeepTheNewestHundredAndPdlResetClearsOnlyPdlLists() {
        // 105 adds leave 100 entries, so the five oldest are dropped.
        for (int i = 0; i < 105; i++) {
            prefs.addFilterCheckGoodTimestamp();
        }
        assertEquals(100, prefs.getFilterCheckGoodTimestampMillisList().size());

        prefs.addPdlApiErrorResponseTimestamp();
        // resetPdlState clears the PDL error list but leaves the filter-check list at 100.
        prefs.resetPdlState();
        assertTrue(prefs.getPdlApiErrorResponseTimestampList().isEmpty());
        assertEquals(100, prefs.getFilterCheckGoodTimestampMillisList().size());
    }
}
