package filter.check;

import api.UsernameRequestProvider;

import kotlin.NoWhenBranchMatchedException;

import okhttp3.HttpUrl;

import timber.log.Timber;

/**
 * Provides the DoH URL from a {@link UsernameRequestProvider}, or a test URL that
 * times out or fails when a {@link DohTestMode} is set, and logs the URL in use.
 */
public abstract class DohUrlProvider {
  public final String providerName;
  public final UsernameRequestProvider urlProvider;
  public DohTestMode mode = null;

  public DohUrlProvider(String providerName, UsernameRequestProvider urlProvider) {
    this.providerName = providerName;
    this.urlProvider = urlProvider;
  }

  public final HttpUrl provideDohUrl() {
    HttpUrl dohUrl;
    // With no test mode, the URL comes from urlProvider; a set mode replaces it entirely and
    // urlProvider is not called.
    if (mode == null) {
      dohUrl = urlProvider.getRequest();
    } else {
      dohUrl = switch (mode) {
        case TIMEOUT -> HttpUrl.get("https://httpbin.org/delay/10");
        case ERROR -> HttpUrl.get("https://httpbin.org/status/500");
        // Only TIMEOUT and ERROR have URLs here, so any newly added DohTestMode value throws until
        // it gets its own case.
        default -> throw new NoWhenBranchMatchedException();
      };
    }

    Timber.d(providerName + ".provideDohUrl(): Setting DoH URL: %s", dohUrl);
    return dohUrl;
  }
}
