package app.di;

import com.obridex.androidservice.filter.CoroutinePoweredVpnService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The running services that code without an injection point reaches (the native engine's
 * up-calls in VpnServiceJNIFacade): each service sets itself here in onCreate and clears itself in
 * onDestroy.
 */
@Singleton
public final class ServiceComponent {
    /** The filtering VPN service while it exists, otherwise null. */
    public volatile CoroutinePoweredVpnService vpnService;

    @Inject
    public ServiceComponent() {
    }
}
