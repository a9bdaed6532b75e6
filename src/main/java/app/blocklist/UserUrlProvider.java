/*
 * Supplies the per-user list URL template, which contains a {username} segment, for the test or
 * production backend chosen by a preference.
 */
package app.blocklist;

import api.BackendUrl;
import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import okhttp3.HttpUrl;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class UserUrlProvider implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    @Inject
    public UserUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final HttpUrl getRequest() {
        // The two URLs also differ in path (v4/legacy versus v2), so {username} is segment 3 in
        // the test URL and segment 2 in the production URL.
        return preferenceRepository.isUseTestApis()
                ? BackendUrl.get(
                "https://test.service.example/v4/legacy/user/{username}/filter/settings/domains.json")
                : BackendUrl.get("https://api.service.example/v2/user/{username}/filter/settings/domains.json");
    }

}
