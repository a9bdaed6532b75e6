/*
 * Tests the UserPreferences that UserPreferenceRepositoryProvider hands out for the user stored in
 * AppPreferences2. The entitlement checks read the stored service status, the services set and the
 * DoH URL, and the app-lock checks read a package set.
 */
package app.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import keystore.KeystoreCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {
    private UserPreferenceRepositoryProvider provider;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences2 prefs = new AppPreferences2(context, new KeystoreCipher());
        prefs.setUser("alice@example.com");
        // The provider is keyed on the user name set just above.
        provider = new UserPreferenceRepositoryProvider(context, prefs, new KeystoreCipher());
    }

    /** Stores the user information the way UserInformationRetriever does. */
    private UserPreferences storeUserInformation(String status, String dohUrl, String... services) {
        UserPreferences user = provider.getUserPreferenceRepository();
        user.setString("serviceStatus", status);
        // The old services set is removed first, so each call replaces the set instead of adding
        // to it.
        user.remove("servicesList");
        for (String service : services) {
            user.addToStringSet("servicesList", service);
        }
        user.setString("dohUrl", dohUrl);
        return user;
    }

    @Test
    public void entitlementsAnswerFromTheStoredServices() {
        UserPreferences user = storeUserInformation("Enabled", "https://doh.example/dns-query",
                "Screen Accountability", "DNS Filtering");
        // Looking the user up by name returns the same object, so the provider hands out one
        // cached repository per user.
        assertSame(user, provider.getUserPreferenceRepositoryFor("alice@example.com"));
        assertTrue(user.isScreenAccountabilityEnabled());
        assertTrue(user.isDnsFilteringUser());
        assertTrue(user.isDnsFilterDohUrlValid());

        // With a Suspended status, only Screen Accountability listed, and a non-https URL, the
        // user still has the Screen Accountability service but it is not enabled. DNS filtering is
        // gone, and the URL fails the validity check.
        storeUserInformation("Suspended", "http://doh.example/dns-query", "Screen Accountability");
        assertTrue(user.isScreenAccountabilityUser());
        assertFalse(user.isScreenAccountabilityEnabled());
        assertFalse(user.isDnsFilteringUser());
        assertFalse(user.isDnsFilterDohUrlValid());
    }

    @Test
    public void anUnlockedPackageLeavesTheOthersLocked() {
        UserPreferences user = provider.getUserPreferenceRepository();
        user.addToStringSet("appLockPackages", "com.example.chat");
        user.addToStringSet("appLockPackages", "com.example.browser");
        // Removing one package leaves the other entries in the set.
        user.removeAppLockPackage("com.example.chat");
        assertFalse(user.isAppLockedPackage("com.example.chat"));
        assertTrue(user.isAppLockedPackage("com.example.browser"));
    }
}
