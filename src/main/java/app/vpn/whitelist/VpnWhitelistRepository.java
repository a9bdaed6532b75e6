package app.vpn.whitelist;

import api.BackendUrl;
import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import okhttp3.HttpUrl;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * URL of the list of apps that bypass the VPN, which VpnWhitelistTask fetches.
 */
public final class VpnWhitelistRepository implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    @Inject
    public VpnWhitelistRepository(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * The flag is read on every call, so an environment switch applies to the next request. Only
     * the host differs between the two URLs.
     */
    @Override
    public final HttpUrl getRequest() {
        return preferenceRepository.isUseTestApis()
                ? BackendUrl.get("https://test.service.example/v2/client/vpn/whitelist.json")
                : BackendUrl.get("https://api.service.example/v2/client/vpn/whitelist.json");
    }

}
