package deviceregistration;

import androidx.activity.f_2;

import api.UsernameRequestProvider;

import g9.r_2;

import app.preferences.PreferenceRepository;

import t8.j_2;

public final class DeviceRegistrationUrlProvider implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    public DeviceRegistrationUrlProvider(PreferenceRepository preferenceRepository) {
        j_2.e("preferenceRepository", preferenceRepository);
        this.preferenceRepository = preferenceRepository;
    }

    @Override // api.UsernameRequestProvider
    public final r_2 getRequest() {
        if (this.preferenceRepository.isTestEnvironment()) {
            return f_2.e(null, "https://test.service.example/v2/device/device_registration.json");
        }
        return f_2.e(null, "https://api.service.example/v2/device/device_registration.json");
    }
}
