package app.settings.retrieval;

import api.BackendUrl;
import api.UsernameRequestProvider;

import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;

/**
 * The GET target of UserInformationRetriever: the account's e-mail, id, status, services and
 * name. The "{username}" segment is filled in by the caller; only the host differs between the
 * test and production URLs.
 */
public final class UserInfoUrlProvider implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    @Inject
    public UserInfoUrlProvider(PreferenceRepository preferenceRepository) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final HttpUrl getRequest() {
        if (this.preferenceRepository.isUseTestApis()) {
            return BackendUrl.get("https://test.service.example/v2/user/{username}/information.json");
        }
        return BackendUrl.get("https://api.service.example/v2/user/{username}/information.json");
    }
}
