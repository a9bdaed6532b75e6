package app.vpn.whitelist;

import static org.junit.Assert.assertEquals;

import api.BackendUrl;
import api.RequestResult;

import app.blocklist.DaggerListsTestComponent;
import app.preferences.PreferenceRepository;

import backend.BackendServer;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import result.RetrievalResult;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The apps that bypass the VPN, fetched from the backend stand-in and stored. */
@RunWith(RobolectricTestRunner.class)
public class VpnWhitelistTaskTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.fromDefaultData().start();
        System.setProperty(BackendUrl.PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty(BackendUrl.PROPERTY);
        backend.stop();
    }

    @Test
    public void theFetchedListReplacesTheStoredOne() {
        AndroidKeyStoreStandIn.install();
        var component = DaggerListsTestComponent.factory().create(RuntimeEnvironment.getApplication());
        PreferenceRepository prefs = component.preferenceRepository();
        prefs.addVpnAppWhitelist("com.example.removed");
        backend.setVpnWhitelist(Arrays.asList("com.example.bank", "com.example.maps"));

        assertEquals(new RetrievalResult.RetrievalSuccess<>(RequestResult.SUCCESSFUL), component.vpnWhitelistTask().invoke());

        assertEquals(new HashSet<>(Arrays.asList("com.example.bank", "com.example.maps")), prefs.getVpnAppWhitelist());
    }
}
