package app.activitylog;

import api.BackendUrl;
import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;

/**
 * The POST target of ActivityLogUploadService. The "{username}" segment is filled in by the
 * caller; only the host differs between the test and production URLs.
 */
public final class ActivityLogUrlProvider implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    @Inject
    public ActivityLogUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final HttpUrl getRequest() {
        if (this.preferenceRepository.isUseTestApis()) {
            return BackendUrl.get("https://test.service.example/v2/user/{username}/activity_logs.json");
        }
        return BackendUrl.get("https://api.service.example/v2/user/{username}/activity_logs.json");
    }
}
