/*
 * Supplies the finalize endpoint: the staging URL when the test-API preference is on, the
 * production URL otherwise. The preference is read on each getRequest call, so switching it
 * applies to the next request.
 */
package app.purchase.finalize;

import api.BackendUrl;
import api.UsernameRequestProvider;
import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import okhttp3.HttpUrl;

public final class FinalizePurchaseUrlProvider implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    @Inject
    public FinalizePurchaseUrlProvider(PreferenceRepository preferenceRepository) {
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public final HttpUrl getRequest() {
        return this.preferenceRepository.isUseTestApis() ? BackendUrl.get("https://staging.service.example/v4/v1/account/finalize") : BackendUrl.get("https://service.example/v4/v1/account/finalize");
    }
}
