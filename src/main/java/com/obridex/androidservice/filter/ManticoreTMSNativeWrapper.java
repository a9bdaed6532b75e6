/*
 * Static entry points that forward to native methods on one shared instance; the host reaches
 * native code as a plain Object and the int is passed through unchanged.
 */
package com.obridex.androidservice.filter;

import vpn.VpnHost;

public final class ManticoreTMSNativeWrapper {
    public static final ManticoreTMSNativeWrapper instance = new ManticoreTMSNativeWrapper();

    public static final void resetTMS() {
        instance.reset();
    }

    public static final void startTMS(VpnHost filterCheck, int i) {
        instance.startTMSNative(filterCheck, i);
    }

    public static final void stopTMS() {
        instance.stopTMSNative();
    }

    private final native void reset();

    private final native void startTMSNative(Object obj, int i);

    private final native void stopTMSNative();
}
