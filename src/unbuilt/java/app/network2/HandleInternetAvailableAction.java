package app.network2;

import android.net.Network;
import android.net.NetworkCapabilities;

import com.obridex.androidservice.base.android.vo.ConnectionInfo;

import network.ConnectionType;
import network.ReachabilityStatus;
import h8.Unit;
import l8.Continuation;
import n8.DebugMetadata;
import n8.SuspendLambda;
import s8.Function1;
import t8.Intrinsics;

/**
 * Records or refreshes one network's reachability and connection type in the shared state, keyed
 * by the network handle.
 */
@DebugMetadata(c = "com.obridex.androidservice.network.NetworkCallbackActions$handleInternetAvailable$1", f = "NetworkCallbackActions.kt", l = {}, m = "invokeSuspend")
public final class HandleInternetAvailableAction extends SuspendLambda implements Function1 {
    public final Network network;
    public final NetworkCallbackActions actions;
    public final NetworkCapabilities capabilities;

    @Override // s8.Function1
    public final Object invoke(Object obj) {
        return ((HandleInternetAvailableAction) (Object) create((Continuation) obj)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        p5.b_2.o0(obj);
        final long networkHandle = this.network.getNetworkHandle();
        final NetworkCallbackActions networkCallbackActions = this.actions;
        NetworkCapabilities capabilities = this.capabilities;
        networkCallbackActions.getClass();
        // Capability 12 is INTERNET and 16 is VALIDATED. Without INTERNET the result is
        // UNDETERMINED, INTERNET without validation is UNREACHABLE, and both give REACHABLE.
        final ReachabilityStatus reachabilityStatus = capabilities.hasCapability(12) ? capabilities.hasCapability(16) ? ReachabilityStatus.REACHABLE : ReachabilityStatus.UNREACHABLE : ReachabilityStatus.UNDETERMINED;
        NetworkCallbackActions networkCallbackActions2 = this.actions;
        NetworkCapabilities capabilities2 = this.capabilities;
        networkCallbackActions2.getClass();
        // Transport 1 is WIFI and 0 is CELLULAR. Wi-Fi wins when both are present, and any other
        // transport counts as NONE.
        final ConnectionInfo connectionInfo = new ConnectionInfo(reachabilityStatus, capabilities2.hasTransport(1) ? ConnectionType.WIFI : capabilities2.hasTransport(0) ? ConnectionType.MOBILE : ConnectionType.NONE);
        // Taken before the upsert, so the log shows reachability as it was before this network was
        // counted.
        boolean isReachable = this.actions.networkState.isReachable();
        NetworkState networkState = this.actions.networkState;
        boolean changed;
        // The map and the handle collection change under one lock, so readers never see them out
        // of step.
        synchronized (networkState) {
            // An equal entry for the same handle is a no-op. A new handle or different info is
            // written over it.
            if (networkState.connections.containsKey(networkHandle) && Intrinsics.a(networkState.connections.get(networkHandle), connectionInfo)) {
                changed = false;
            } else {
                Long handle = networkHandle;
                networkState.connections.put(handle, connectionInfo);
                networkState.networkHandles.add(networkHandle);
                networkState.logState("after upsert " + networkHandle);
                changed = true;
            }
        }
        da.a_2.a.j("handleInternetAvailable('%s'), info: %s, changed?='%s', wasReachableBefore?='%s'", new Long(networkHandle), connectionInfo, Boolean.valueOf(changed), Boolean.valueOf(isReachable));
        return Unit.a;
    }

    public HandleInternetAvailableAction(Network network, NetworkCallbackActions actions, NetworkCapabilities capabilities, Continuation<? super HandleInternetAvailableAction> completion) {
        super(1, (Continuation) completion);
        this.network = network;
        this.actions = actions;
        this.capabilities = capabilities;
    }

    @Override
    public final Continuation<Unit> create(Continuation<?> completion) {
        NetworkCallbackActions actions = this.actions;
        NetworkCapabilities capabilities = this.capabilities;
        return (Continuation<Unit>) (Continuation) new HandleInternetAvailableAction(network, actions, capabilities, (Continuation) completion);
    }
}
