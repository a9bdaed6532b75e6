/*
 * Picks the time endpoint for ServerTimeCheck: the test host when the use-test-APIs preference is
 * set, otherwise the production host, both on the same path. The preference is read on every
 * getRequest call, so a change applies to the next request without rebuilding the provider.
 */
package app.timesync;

import api.BackendUrl;
import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import okhttp3.HttpUrl;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class TimeUrlProvider
implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    @Inject
    public TimeUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final HttpUrl getRequest() {
        boolean testEnvironment = this.preferenceRepository.isUseTestApis();
        String testUrl = "https://test.vendorapi.example/v2/client/time.json";
        HttpUrl url = testEnvironment ? BackendUrl.get(testUrl) : BackendUrl.get("https://api.vendorapi.example/v2/client/time.json");
        return url;
    }
}
