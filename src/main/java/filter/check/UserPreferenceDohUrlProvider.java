package filter.check;

import api.UsernameRequestProvider;
import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;

import com.obridex.androidservice.util.ValueHolder;

import javax.inject.Inject;

import okhttp3.HttpUrl;

public final class UserPreferenceDohUrlProvider implements UsernameRequestProvider {
  public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

  @Inject
  public UserPreferenceDohUrlProvider(
      UserPreferenceRepositoryProvider userPreferenceRepositoryProvider) {
    this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
  }

  @Override
  public final HttpUrl getRequest() {
    // Reads the preference on every call, so a changed setting applies to the next request. With
    // no signed-in user the URL is empty, which HttpUrl.get rejects.
    ValueHolder<UserPreferences> user = userPreferenceRepositoryProvider.findUserPreferenceRepository();
    Object url = user.present ? user.value.getString("dohUrl") : "";
    return HttpUrl.get((String) url);
  }
}
