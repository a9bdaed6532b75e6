/*
 * Supplies the update-check endpoint as an HttpUrl through getRequest, the UsernameRequestProvider
 * method that UpdateCheckService.invoke calls for each request. The test-API preference chooses
 * between a staging host and a production host.
 */
package app.updatecheck;

import api.BackendUrl;
import api.UsernameRequestProvider;

import okhttp3.HttpUrl;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateCheckUrlProvider implements UsernameRequestProvider {

    /**
     * Read only for the test-API flag.
     */
    public final PreferenceRepository preferenceRepository;

    @Inject
    public UpdateCheckUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * isUseTestApis is read on every call, so switching environments affects the next request.
     * Both hosts share the same path.
     */
    @Override
    public final HttpUrl getRequest() {
        if (this.preferenceRepository.isUseTestApis()) {
            return BackendUrl.get("https://staging.updates.example/v4/v1/desktop_client_update");
        }
        // Production endpoint, returned whenever isUseTestApis is false.
        return BackendUrl.get("https://updates.example/v4/v1/desktop_client_update");
    }
}
