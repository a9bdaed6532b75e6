/*
 * Tests that VpnWhitelistTask fetches the VPN bypass list from the backend and replaces the stored
 * list with it.
 */
package app.vpn.whitelist;

import static org.junit.Assert.assertEquals;

import api.RequestResult;

import app.preferences.PreferenceRepository;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import result.RetrievalResult;
import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The apps that bypass the VPN, fetched from the backend stand-in and stored. */
@RunWith(RobolectricTestRunner.class)
public class VpnWhitelistTaskTest {
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    @Test
    public void theFetchedListReplacesTheStoredOne() {
        AndroidKeyStoreStandIn.install();
        var component = DaggerAppTestComponent.factory().create(RuntimeEnvironment.getApplication());
        PreferenceRepository prefs = component.preferenceRepository();
        // An entry stored beforehand shows that the stored list is replaced, not merged, because
        // it is gone afterwards.
        prefs.addVpnAppWhitelist("com.example.removed");
        backend.server.setVpnWhitelist(Arrays.asList("com.example.bank", "com.example.maps"));

        // The task reports success wrapping RequestResult.SUCCESSFUL.
        assertEquals(new RetrievalResult.RetrievalSuccess<>(RequestResult.SUCCESSFUL), component.vpnWhitelistTask().invoke());

        // The lists are compared as sets, so order is ignored.
        assertEquals(new HashSet<>(Arrays.asList("com.example.bank", "com.example.maps")), prefs.getVpnAppWhitelist());
    }
}
