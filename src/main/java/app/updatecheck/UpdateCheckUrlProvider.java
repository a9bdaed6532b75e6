package app.updatecheck;

import api.UsernameRequestProvider;

import g9.r_2;

import app.preferences.PreferenceRepository;

import t8.j_2;

public final class UpdateCheckUrlProvider implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    public UpdateCheckUrlProvider(PreferenceRepository preferenceRepository) {
        j_2.e("preferenceRepository", preferenceRepository);
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * isTestEnvironment is read on every call, so switching environments affects the next request.
     * Both hosts share the same path.
     */
    @Override
    public final r_2 getRequest() {
        if (this.preferenceRepository.isTestEnvironment()) {
            return androidx.activity.f_2.e(null, "https://staging.updates.example/v4/v1/desktop_client_update");
        }
        return androidx.activity.f_2.e(null, "https://updates.example/v4/v1/desktop_client_update");
    }
}
