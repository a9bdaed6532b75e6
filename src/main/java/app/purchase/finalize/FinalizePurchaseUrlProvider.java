package app.purchase.finalize;

import androidx.activity.f_2;

import api.UsernameRequestProvider;
import app.preferences.PreferenceRepository;
import g9.r_2;

public final class FinalizePurchaseUrlProvider implements UsernameRequestProvider {
    public final PreferenceRepository preferenceRepository;

    public FinalizePurchaseUrlProvider(PreferenceRepository preferenceRepository) {
        this.preferenceRepository = preferenceRepository;
    }

    /**
     * The test environment flag selects the staging host. Both URLs share one path, so change the
     * path in both.
     */
    @Override
    public final r_2 getRequest() {
        return this.preferenceRepository.isTestEnvironment() ? f_2.e(null, "https://staging.service.example/v4/v1/account/finalize") : f_2.e(null, "https://service.example/v4/v1/account/finalize");
    }
}
