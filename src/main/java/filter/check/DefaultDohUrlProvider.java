package filter.check;

import api.UsernameRequestProvider;

public final class DefaultDohUrlProvider implements UsernameRequestProvider {
  @Override
  public final g9.r_2 getRequest() {
    // A fixed URL, so user settings have no effect on this provider.
    return androidx.activity.f_2.e(null, "https://dns.cleanbrowsing.org/doh/adult-filter");
  }
}
