package app.auth;

import api.BackendUrl;
import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;

/**
 * The POST target of BasicAuthenticator: the user's key and secret for a username and password.
 * The "{username}" segment is filled in by the caller; only the host differs between the test
 * and production URLs.
 */
public final class BasicAuthUrlProvider implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    @Inject
    public BasicAuthUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final HttpUrl getRequest() {
        if (this.preferenceRepository.isUseTestApis()) {
            return BackendUrl.get("https://test.service.example/v2/user/{username}/basic_authentication.json");
        }
        return BackendUrl.get("https://api.service.example/v2/user/{username}/basic_authentication.json");
    }
}
