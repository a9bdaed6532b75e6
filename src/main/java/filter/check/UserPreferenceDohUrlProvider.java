package filter.check;

import api.UsernameRequestProvider;
import app.preferences.UserPreferenceRepositoryProvider;
import app.startup.SettingsDefaultsProvider;

public final class UserPreferenceDohUrlProvider implements UsernameRequestProvider {
  public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

  public UserPreferenceDohUrlProvider(
      UserPreferenceRepositoryProvider userPreferenceRepositoryProvider) {
    this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
  }

  @Override
  public final g9.r_2 getRequest() {
    // Reads the preference on every call, so a changed setting applies to the next request. The
    // value must be a String, or the cast throws.
    Object url = userPreferenceRepositoryProvider.findUserPreferenceRepository().select(
        new SettingsDefaultsProvider(4),
        new SettingsDefaultsProvider(5)
    );
    return androidx.activity.f_2.e(null, (String) url);
  }
}
