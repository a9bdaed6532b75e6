package app.blocklist;

import g9.r_2;

import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import t8.j_2;

public final class GlobalUrlProvider implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    public GlobalUrlProvider(PreferenceRepository preferenceRepository) {
        j_2.e("preferenceRepository", preferenceRepository);
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * Chooses the test or production host on every call, so toggling isUseTestApis affects the
     * next request without rebuilding this provider.
     */
    @Override
    public final r_2 getRequest() {
        return preferenceRepository.isUseTestApis()
                ? androidx.activity.f_2.e(null, "https://test.service.example/v2/client/filter/settings/domains.json")
                : androidx.activity.f_2.e(null, "https://api.service.example/v2/client/filter/settings/domains.json");
    }

}
