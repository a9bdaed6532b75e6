package vpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.obridex.androidservice.filter.CoroutinePoweredVpnService;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.preferences.PreferenceRepository;

import logging.Logger;

import status.VpnStatus;

/**
 * The app's handle on the filtering VPN service: it binds to the service to read its status and
 * sends it the start, stop and restart actions. The lock on this client keeps a bind and the status
 * check that follows it together.
 */
@Singleton
public final class VpnServiceClient {
    public final Context context;
    public final PreferenceRepository preferences;
    public final VpnServiceConnection connection = new VpnServiceConnection();
    /** The bound service; null until a bind connects and again after the service goes away. */
    public volatile CoroutinePoweredVpnService boundService;

    private final ConnectivityManager connectivityManager;

    @Inject
    public VpnServiceClient(Context context, PreferenceRepository preferences) {
        this.context = context;
        this.preferences = preferences;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The service's status; STOPPED while no service is bound. */
    public VpnStatus getStatus() {
        CoroutinePoweredVpnService service = boundService;
        return service == null ? VpnStatus.STOPPED : service.getStatus();
    }

    public boolean isVpnRunning() {
        return getStatus() == VpnStatus.STARTED;
    }

    /** The device's active network (the checker runs only while it is connected); null when there is none. */
    public NetworkInfo getNetworkState() {
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Starts the service only when its status is STOPPED and the user is fully authenticated; every
     * other case just logs a warning.
     */
    public synchronized void requestStartService() {
        bindIfNotBound();
        if (VpnStatus.STOPPED == getStatus()) {
            if (preferences.isFullyAuthenticated()) {
                sendAction("com.obridex.androidservice.VPN_START");
                Logger.instance.debug("VpnServiceClient.requestStartService() -> startService(ACTION_VPN_START)");
            } else {
                Logger.instance.warn("Received request to start VPN, but user is not fully authenticated.");
            }
        } else {
            Logger.instance.warn("Received request to start VPN, but service status='%s'", getStatus());
        }
    }

    /** The service stops only from STARTING or STARTED; it ignores the action otherwise. */
    public synchronized void requestStopService() {
        bindIfNotBound();
        sendAction("com.obridex.androidservice.VPN_STOP");
        Logger.instance.debug("VpnServiceClient.requestStopService() -> startService(ACTION_VPN_STOP)");
    }

    /** The service restarts for a signed-in user unless it is starting or stopping. */
    public synchronized void requestRestartService() {
        bindIfNotBound();
        sendAction("com.obridex.androidservice.VPN_RESTART");
        Logger.instance.debug("VpnServiceClient.requestRestartService() -> startService(ACTION_VPN_RESTART)");
    }

    /** Flags 0: the bind does not create the service; it connects once a start has created it. */
    private void bindIfNotBound() {
        if (boundService == null) {
            context.bindService(new Intent(context, CoroutinePoweredVpnService.class), connection, 0);
        }
    }

    private void sendAction(String action) {
        Intent intent = new Intent(context, CoroutinePoweredVpnService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /** Holds the bound service while the connection lasts. */
    public final class VpnServiceConnection implements ServiceConnection {
        private volatile boolean connected;

        public boolean isConnected() {
            return connected;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            boundService = binder instanceof CoroutinePoweredVpnService.LocalBinder
                    ? ((CoroutinePoweredVpnService.LocalBinder) binder).getService()
                    : null;
            connected = true;
            Logger.instance.debug("VpnServiceClient: connected to %s", name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundService = null;
            connected = false;
            Logger.instance.debug("VpnServiceClient: disconnected from %s", name);
        }
    }
}
