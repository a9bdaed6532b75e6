/*
 * Supplies the fixed URL of the global block and allow list, choosing the test or production host
 * from a preference.
 */
package app.blocklist;

import api.BackendUrl;
import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import okhttp3.HttpUrl;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class GlobalUrlProvider implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    @Inject
    public GlobalUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final HttpUrl getRequest() {
        // The preference is read on every call, so changing it affects the next request without
        // rebuilding this object.
        return preferenceRepository.isUseTestApis()
                ? BackendUrl.get("https://test.service.example/v2/client/filter/settings/domains.json")
                : BackendUrl.get("https://api.service.example/v2/client/filter/settings/domains.json");
    }

}
