package app.blocklist;

import g9.r_2;

import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import t8.j_2;

public final class UserUrlProvider implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    public UserUrlProvider(PreferenceRepository preferenceRepository) {
        j_2.e("preferenceRepository", preferenceRepository);
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * The test and production templates differ in version and path, but both contain the
     * "{username}" segment that buildRequest replaces.
     */
    @Override
    public final r_2 getRequest() {
        return preferenceRepository.isUseTestApis()
                ? androidx.activity.f_2.e(null,
                "https://test.service.example/v4/legacy/user/{username}/filter/settings/domains.json")
                : androidx.activity.f_2.e(null, "https://api.service.example/v2/user/{username}/filter/settings/domains.json");
    }

}
