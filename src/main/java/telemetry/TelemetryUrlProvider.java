package telemetry;

import androidx.activity.SharedHelpers;
import api.UsernameRequestProvider;
import app.preferences.PreferenceRepository;
import http.Url;

/**
 * Chooses the telemetry endpoint from the staging flag. The flag is read on every call, so a
 * change applies to the next request.
 */
public final class TelemetryUrlProvider implements UsernameRequestProvider {

    public final PreferenceRepository preferenceRepository;

    public TelemetryUrlProvider(PreferenceRepository preferenceRepository) {
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public Url getRequest() {
        if (preferenceRepository.isStagingEnvironment()) {
            return SharedHelpers.parseUrl(null, "https://staging.service.example/v4/v1/telemetry/store");
        } else {
            return SharedHelpers.parseUrl(null, "https://service.example/v4/v1/telemetry/store");
        }
    }
}
