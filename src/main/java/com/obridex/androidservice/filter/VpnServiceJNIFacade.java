/*
 * Static helpers that reach the running VPN service through the application's dependency
 * component. One exempts a socket from the VPN tunnel. The other blocks the calling thread on the
 * service's coroutine context until a block/allow answer for a domain is ready, then returns that
 * answer as a JSON string.
 */
package com.obridex.androidservice.filter;

import android.net.VpnService;

import com.obridex.androidservice.CEApplication;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;

import logging.Logger;

import kotlinx.coroutines.BuildersKt;

public class VpnServiceJNIFacade {
    /**
     * Throws if `CEApplication.instance` is unset; the returned service itself may be null when no
     * service is held by the component.
     */
    private static CoroutinePoweredVpnService getVpnServiceInstance() {
        CEApplication cEApplication = CEApplication.instance;
        if (cEApplication != null) {
            return cEApplication.getAppComponent().getServiceComponent().vpnService;
        }
        Intrinsics.throwUninitializedPropertyAccessException("instance");
        throw null;
    }

    public static void protectSocket(int socket) {
        VpnService vpnServiceInstance = getVpnServiceInstance();
        // With no service, the socket is left unprotected and nothing is logged.
        if (vpnServiceInstance != null) {
            Logger.INSTANCE.debug("VpnService[RUN]: Called <vpn service instance>.protect(" + socket + ")");
            // `VpnService.protect` makes this socket's traffic bypass the VPN, so the service's
            // own upstream connections do not loop back into the tunnel.
            vpnServiceInstance.protect(socket);
        }
    }

    public static String retrieveBlockDecisionInfo(String domainName) throws InterruptedException {
        String str;
        CoroutinePoweredVpnService vpnServiceInstance = getVpnServiceInstance();
        if (vpnServiceInstance != null) {
            Intrinsics.checkNotNullParameter(domainName, "domainName");
            // Both refs are filled in by the coroutine: the JSON answer and the lookup result.
            Ref.ObjectRef objectRef = new Ref.ObjectRef();
            Ref.ObjectRef objectRef2 = new Ref.ObjectRef();
            long currentTimeMillis = System.currentTimeMillis();
            // `runBlocking` holds the calling thread until the coroutine completes, so the refs
            // are filled before they are read. The elapsed time around it measures the whole
            // lookup.
            BuildersKt.runBlocking(vpnServiceInstance.getCoroutineContext(), (scope, continuation) -> RetrieveBlockDecisionCoroutineKt.retrieveBlockDecision(vpnServiceInstance, objectRef2, domainName, objectRef, continuation));
            long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
            Object obj = objectRef2.element;
            // Only non-neutral decisions are logged, which keeps ordinary lookups out of the debug
            // log.
            if (((BlockAllowResult) obj).blockType != BlockAllowListRepository.BlockType.Neutral) {
                Logger.INSTANCE.debugFormat("VpnService[RUN]: retrieveBlockDecisionInfo('%s'), time=%s, status=%s", domainName, currentTimeMillis2, obj);
            }
            str = (String) objectRef.element;
        } else {
            // Without a running service, callers get an empty JSON object.
            str = "{}";
        }
        return str;
    }
}
