/*
 * Chooses the telemetry upload endpoint: the test-API address when the preference repository's
 * isUseTestApis flag is set, otherwise the other address, with each passed through BackendUrl.get.
 * TelemetryUploader calls getRequest on every upload, so the flag is read per request.
 */
package telemetry;

import api.BackendUrl;
import api.UsernameRequestProvider;
import app.preferences.PreferenceRepository;
import okhttp3.HttpUrl;

import javax.inject.Inject;

public final class TelemetryUrlProvider implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    @Inject
    public TelemetryUrlProvider(PreferenceRepository preferenceRepository) {
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public HttpUrl getRequest() {
        if (preferenceRepository.isUseTestApis()) {
            return BackendUrl.get("https://staging.service.example/v4/v1/telemetry/store");
        } else {
            return BackendUrl.get("https://service.example/v4/v1/telemetry/store");
        }
    }
}
