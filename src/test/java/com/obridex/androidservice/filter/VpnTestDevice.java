package com.obridex.androidservice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.IVpnManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.CEBlockAllowDatabase;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

import status.VpnStatus;
import vpn.VpnServiceClient;

/**
 * What Android does around the app's filtering VPN, for tests: its VPN manager (which hands out the
 * tunnel), the service created as Android creates it, and the delivery of the app's startService
 * calls. The app itself is driven through its own VpnServiceClient.
 */
public final class VpnTestDevice {
    private final CEApplication app;
    private final AtomicInteger tunnelsEstablished = new AtomicInteger();
    private ServiceController<CoroutinePoweredVpnService> controller;
    private int startId;
    private volatile CountDownLatch tunnelAsked = new CountDownLatch(0);
    private volatile CountDownLatch tunnelGate = new CountDownLatch(0);
    private volatile ParcelFileDescriptor tunnel;

    public VpnTestDevice(CEApplication app) {
        this.app = app;
    }

    /**
     * Android's VPN manager: with the user's consent establish hands out the tunnel's descriptor,
     * without it nothing (as Robolectric's own answers).
     */
    public void installTheVpnManager(boolean consented) {
        File tunnel = new File(app.getCacheDir(), "tun0");
        IVpnManager manager = (IVpnManager) Proxy.newProxyInstance(IVpnManager.class.getClassLoader(),
                new Class<?>[] {IVpnManager.class}, (proxy, method, args) -> {
                    if (!consented || !method.getName().equals("establishVpn")) {
                        return null;
                    }
                    tunnelAsked.countDown();
                    tunnelGate.await();
                    this.tunnel = ParcelFileDescriptor.open(tunnel,
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
                    tunnelsEstablished.incrementAndGet();
                    return new TunnelDescriptor(this.tunnel);
                });
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, manager);
    }

    public int tunnelsEstablished() {
        return tunnelsEstablished.get();
    }

    /** The next tunnel is handed out only once releaseTheTunnel is called: the start waits in STARTING. */
    public void holdTheNextTunnel() {
        tunnelAsked = new CountDownLatch(1);
        tunnelGate = new CountDownLatch(1);
    }

    /** The start has asked for the held tunnel. */
    public void awaitTheTunnelRequest() throws InterruptedException {
        assertTrue(tunnelAsked.await(10L, TimeUnit.SECONDS));
    }

    public void releaseTheTunnel() throws InterruptedException {
        tunnelGate.countDown();
        long end = System.currentTimeMillis() + 10_000L;
        while (tunnelsEstablished() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
    }

    /** Whether the last tunnel handed out is still open. */
    public boolean tunnelOpen() {
        return tunnel.getFileDescriptor().valid();
    }

    /**
     * The tunnel's descriptor (a file here). Its detach hands over the descriptor number as on a
     * device: Android 15's own detachFd needs libcore's FileDescriptor.getOwnerId$, which the JVM
     * under Robolectric lacks.
     */
    private static final class TunnelDescriptor extends ParcelFileDescriptor {
        TunnelDescriptor(ParcelFileDescriptor file) {
            super(file);
        }

        @Override
        public int detachFd() {
            return getFd();
        }
    }

    /** Created as Android creates it; a client that binds gets its binder. */
    public CoroutinePoweredVpnService createTheService() {
        controller = Robolectric.buildService(CoroutinePoweredVpnService.class).create();
        CoroutinePoweredVpnService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoroutinePoweredVpnService.class), service.onBind(new Intent()));
        return service;
    }

    /** The app's VpnServiceClient starts the VPN and it comes up. */
    public void startThroughTheClient() throws InterruptedException {
        app.getAppComponent().getVpnServiceClient().requestStartService();
        deliverServiceIntents();
        awaitStatus(VpnStatus.STARTED);
    }

    /** What Android does with the startService calls: onStartCommand, and the bind's connection. */
    public void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void awaitStatus(VpnStatus status) throws InterruptedException {
        VpnServiceClient client = app.getAppComponent().getVpnServiceClient();
        long end = System.currentTimeMillis() + 10_000L;
        while (client.getStatus() != status && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertEquals(status, client.getStatus());
    }

    /** Android destroys the service. */
    public void destroyTheService() {
        controller.destroy();
        controller = null;
    }

    /** The service goes away and the block/allow database its start opened is closed. */
    public void tearDown() {
        if (controller != null) {
            destroyTheService();
        }
        CEBlockAllowDatabase database = CEBlockAllowDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            CEBlockAllowDatabase.Companion.setInstance(null);
        }
    }
}
