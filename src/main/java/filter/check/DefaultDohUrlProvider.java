package filter.check;

import api.BackendUrl;
import api.UsernameRequestProvider;

import javax.inject.Inject;

import okhttp3.HttpUrl;

public final class DefaultDohUrlProvider implements UsernameRequestProvider {
  @Inject
  public DefaultDohUrlProvider() {
  }

  @Override
  public final HttpUrl getRequest() {
    // A fixed URL, so user settings have no effect on this provider. Built like the other URL
    // providers' URLs, so the backend-URL setting points it at this machine too.
    return BackendUrl.get("https://dns.cleanbrowsing.org/doh/adult-filter");
  }
}
