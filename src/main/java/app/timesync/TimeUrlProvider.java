package app.timesync;

import androidx.activity.f_2;

import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import g9.r_2;

import t8.j_2;

public final class TimeUrlProvider
implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    public TimeUrlProvider(PreferenceRepository preferenceRepository) {
        j_2.e("preferenceRepository", (Object)preferenceRepository);
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final r_2 getRequest() {
        // The flag is read on every call, so an environment switch applies to the next request.
        // Only the host differs between the two URLs.
        boolean testEnvironment = this.preferenceRepository.isTestEnvironment();
        String testUrl = "https://test.vendorapi.example/v2/client/time.json";
        r_2 url = testEnvironment ? f_2.e(null, testUrl) : f_2.e(null, "https://api.vendorapi.example/v2/client/time.json");
        return url;
    }
}
