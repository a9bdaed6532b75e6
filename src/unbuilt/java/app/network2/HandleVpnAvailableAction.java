package app.network2;

import android.net.LinkProperties;
import android.net.Network;
import android.net.VpnService;

import h8.Unit;
import l8.Continuation;
import n8.DebugMetadata;
import n8.SuspendLambda;
import app.preferences.PreferenceRepository;
import s8.Function1;
import t8.Intrinsics;

/**
 * Reacts to a VPN network appearing. It records our own VPN's handle, restarts ours when a
 * different VPN appears, and stops ours for users without filtering.
 */
@DebugMetadata(c = "com.obridex.androidservice.network.NetworkCallbackActions$handleVpnAvailable$1", f = "NetworkCallbackActions.kt", l = {}, m = "invokeSuspend")
public final class HandleVpnAvailableAction extends SuspendLambda implements Function1 {
    public final Network network;
    public final LinkProperties linkProperties;
    public final NetworkCallbackActions actions;

    @Override // s8.Function1
    public final Object invoke(Object obj) {
        return ((HandleVpnAvailableAction) (Object) create((Continuation) obj)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        p5.b_2.o0(obj);
        final long networkHandle = this.network.getNetworkHandle();
        // The result of P on the link properties decides whether this VPN is treated as ours.
        boolean isOurVpn = p5.b_2.P(this.linkProperties);
        NetworkCallbackActions networkCallbackActions = this.actions;
        Boolean queryVpnPreference = networkCallbackActions.queryVpnPreference();
        Intrinsics.d("isFilteringEnabledCorrectly()", queryVpnPreference);
        if (queryVpnPreference.booleanValue()) {
            if (isOurVpn) {
                NetworkState networkState = networkCallbackActions.networkState;
                Long handle = new Long(networkHandle);
                synchronized (networkState) {
                    networkState.ourVpnNetworkHandle = handle;
                }
                da.a_2.a.j("handleVpnAvailable: set ourVpnNetworkHandle='%s'", new Long(networkHandle));
            } else {
                // Queried again; this second answer, not the first, decides the restart.
                Boolean queryVpnPreference2 = networkCallbackActions.queryVpnPreference();
                PreferenceRepository preferenceRepository = networkCallbackActions.preferenceRepository;
                boolean z = false;
                if (preferenceRepository.hasVpnPermission()) {
                    // VpnService.prepare returns null only while the user's VPN consent is still
                    // in place. Otherwise the stored permission is cleared, so later checks skip
                    // the prepare call.
                    if (VpnService.prepare(networkCallbackActions.context) == null) {
                        z = true;
                    } else {
                        preferenceRepository.setHasVpnPermission(false);
                    }
                }
                da.a_2.b_2 logger = da.a_2.a;
                logger.c("maybeStartOrRestartOurVpn: dnsFilteringUser=%s, hasVpnPermissionWithPrepare=%s", queryVpnPreference2, Boolean.valueOf(z));
                Intrinsics.d("dnsFilteringUser", queryVpnPreference2);
                // A restart needs both the filtering preference and a confirmed permission. If
                // either is missing, nothing is requested.
                if (queryVpnPreference2.booleanValue() && z) {
                    logger.j("%s('%s'): vpnServiceClient.requestRestartService()", "handleVpnAvailable", new Long(networkHandle));
                    networkCallbackActions.vpnServiceClient.requestRestartService();
                }
            }
        } else if (isOurVpn) {
            // Filtering is off and the VPN is ours. A different VPN in this state is left alone.
            da.a_2.a.n("handleVpnAvailable: our VPN started for a non-filter user; stopping");
            networkCallbackActions.vpnServiceClient.requestStopService();
        }
        return Unit.a;
    }

    public HandleVpnAvailableAction(Network network, LinkProperties linkProperties, NetworkCallbackActions actions, Continuation<? super HandleVpnAvailableAction> completion) {
        super(1, (Continuation) completion);
        this.network = network;
        this.linkProperties = linkProperties;
        this.actions = actions;
    }

    @Override
    public final Continuation<Unit> create(Continuation<?> completion) {
        LinkProperties linkProperties = this.linkProperties;
        NetworkCallbackActions actions = this.actions;
        return (Continuation<Unit>) (Continuation) new HandleVpnAvailableAction(network, linkProperties, actions, (Continuation) completion);
    }
}
