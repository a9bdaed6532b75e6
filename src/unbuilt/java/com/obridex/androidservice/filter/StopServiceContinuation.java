/*
 * Coroutine body that stops the VPN service. l makes a fresh instance bound to the same service
 * and stores the scope it is given; j builds such an instance and runs its p. p stops the service
 * through a new VpnStopper and catches anything the stop throws. It then sets the status to
 * STOPPED and logs either the completion message or the exception message.
 */
package com.obridex.androidservice.filter;

import kotlinx.coroutines.z_2;

import vpn.VpnStatus;

@n8.e_2(c = "com.obridex.androidservice.filter.CoroutinePoweredVpnService$launchStopService$1", f = "CoroutinePoweredVpnService.kt", l = {}, m = "invokeSuspend")
public final class StopServiceContinuation extends n8.h_2 implements s8.p_2 {
    // Set by l on the fresh instance before p runs.
    public Object scope;
    public final CoroutinePoweredVpnService service;

    public StopServiceContinuation(CoroutinePoweredVpnService coroutinePoweredVpnService, l8.d<? super StopServiceContinuation> continuation) {
        super(2, (l8.d) continuation);
        this.service = coroutinePoweredVpnService;
    }

    @Override
    public final Object j(Object obj, Object obj2) {
        return ((StopServiceContinuation) (Object) l((z_2) obj, (l8.d) obj2)).p(h8.g_2.a);
    }

    @Override
    public final l8.d<h8.g_2> l(Object obj, l8.d<?> continuation) {
        StopServiceContinuation stopServiceContinuation = new StopServiceContinuation(this.service, (l8.d) continuation);
        stopServiceContinuation.scope = obj;
        return (l8.d<h8.g_2>) (l8.d) stopServiceContinuation;
    }

    @Override
    public final Object p(Object obj) {
        CoroutinePoweredVpnService service = this.service;
        p5.b_2.o0(obj);
        z_2 coroutineScope = (z_2) this.scope;
        Object result;
        try {
            // Catching every Throwable here keeps the status update and the log below running when
            // the stop fails.
            service.new VpnStopper().stop();
            result = h8.g_2.a;
        } catch (Throwable th) {
            result = p5.b_2.B(th);
        }
        // The status is set to stopped whether or not stopping succeeded
        service.setStatus(VpnStatus.STOPPED);
        if (!(result instanceof h8.d.a_2)) {
            da.a_2.a.j("VpnService[STOP]: completed normally");
        } else {
            da.a_2.a.f(h8.d.a(result), "VpnService[STOP]: exception");
        }
        return h8.g_2.a;
    }
}
