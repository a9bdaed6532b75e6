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
    // no signed-in user, or an account without a filter URL of its own (no DNS Filtering), the
    // app's default DoH filter stands in: the DoH clients are built when the main screen opens.
    ValueHolder<UserPreferences> userPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository();
    String url = userPreferences.present ? userPreferences.value.getString("dohUrl") : "";
    return url.isEmpty() ? new DefaultDohUrlProvider().getRequest() : HttpUrl.get(url);
  }
}
