package app.network2;

import android.net.Network;

import com.obridex.androidservice.base.android.vo.ConnectionInfo;

import h8.Unit;
import l8.Continuation;
import n8.DebugMetadata;
import n8.SuspendLambda;
import s8.Function1;
import t8.Intrinsics;

/**
 * Drops a lost network from the shared state and notes when it was our VPN. Once nothing reachable
 * remains, it asks the VPN service to stop.
 */
@DebugMetadata(c = "com.obridex.androidservice.network.NetworkCallbackActions$handleLostNetwork$1", f = "NetworkCallbackActions.kt", l = {}, m = "invokeSuspend")
public final class HandleLostNetworkAction extends SuspendLambda implements Function1 {
    public final Network network;
    public final NetworkCallbackActions actions;

    @Override // s8.Function1
    public final Object invoke(Object obj) {
        return ((HandleLostNetworkAction) (Object) create((Continuation) obj)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        p5.b_2.o0(obj);
        final long networkHandle = this.network.getNetworkHandle();
        final long networkHandle2 = this.network.getNetworkHandle();
        final NetworkCallbackActions networkCallbackActions = this.actions;
        NetworkState vpnState = networkCallbackActions.networkState;
        Long ourVpnHandle;
        // Read before the removal; lostOurVpn is decided from this snapshot alone.
        synchronized (vpnState) {
            ourVpnHandle = vpnState.ourVpnNetworkHandle;
        }
        boolean lostOurVpn = ourVpnHandle != null && networkHandle2 == ourVpnHandle.longValue();
        NetworkState removalState = networkCallbackActions.networkState;
        Object connectionInfo;
        synchronized (removalState) {
            // Removing an unknown handle yields null, which the logging below reports as another
            // VPN or an unknown network.
            connectionInfo = (ConnectionInfo) removalState.connections.remove(Long.valueOf(networkHandle));
            removalState.networkHandles.remove(networkHandle);
            removalState.logState("after remove " + networkHandle);
        }
        if (lostOurVpn) {
            da.a_2.a.j("handleLostNetwork('%s'): lost our VPN", new Long(networkHandle));
            NetworkState networkState = networkCallbackActions.networkState;
            // The handle is cleared and the lost flag set in two separate locked steps. A reader
            // in between sees no handle while ourVpnLost is still false.
            synchronized (networkState) {
                networkState.ourVpnNetworkHandle = null;
            }
            NetworkState networkState2 = networkCallbackActions.networkState;
            synchronized (networkState2) {
                networkState2.ourVpnLost = true;
            }
        } else {
            da.a_2.b_2 logger = da.a_2.a;
            Object[] logArgs = new Object[2];
            logArgs[0] = new Long(networkHandle);
            // No entry means this handle was never recorded by the internet-available path.
            if (connectionInfo == null) {
                NetworkState networkState = networkCallbackActions.networkState;
                Long currentVpnHandle;
                synchronized (networkState) {
                    currentVpnHandle = networkState.ourVpnNetworkHandle;
                }
                connectionInfo = "other VPN/unknown network (our VPN=" + currentVpnHandle + ')';
            }
            logArgs[1] = connectionInfo;
            logger.j("handleLostNetwork('%s'), removed='%s'", logArgs);
        }
        Boolean queryVpnPreference = networkCallbackActions.queryVpnPreference();
        Intrinsics.d("isFilteringEnabledCorrectly()", queryVpnPreference);
        // Checked after the removal, so reachability counts only the networks still present. A
        // stop is requested only with filtering enabled and the service running.
        if (queryVpnPreference.booleanValue() && !networkCallbackActions.networkState.isReachable() && networkCallbackActions.vpnServiceClient.isServiceRunning()) {
            da.a_2.a.j("No network available, requesting stop VPN Service");
            networkCallbackActions.vpnServiceClient.requestStopService();
        }
        return Unit.a;
    }

    public HandleLostNetworkAction(Network network, NetworkCallbackActions actions, Continuation<? super HandleLostNetworkAction> completion) {
        super(1, (Continuation) completion);
        this.network = network;
        this.actions = actions;
    }

    @Override
    public final Continuation<Unit> create(Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new HandleLostNetworkAction(network, actions, (Continuation) completion);
    }
}
