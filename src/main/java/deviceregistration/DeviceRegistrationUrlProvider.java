/*
 * Supplies the device registration URL, choosing the test or production endpoint by the
 * repository's test-API flag at each call.
 */
package deviceregistration;

import api.BackendUrl;
import api.UsernameRequestProvider;

import okhttp3.HttpUrl;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceRegistrationUrlProvider implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    @Inject
    public DeviceRegistrationUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    @Override // api.UsernameRequestProvider
    public final HttpUrl getRequest() {
        // The flag is read on every call, so switching it takes effect on the next request without
        // rebuilding this object.
        if (this.preferenceRepository.isUseTestApis()) {
            return BackendUrl.get("https://test.service.example/v2/device/device_registration.json");
        }
        return BackendUrl.get("https://api.service.example/v2/device/device_registration.json");
    }
}
