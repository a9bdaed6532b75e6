/*
 * Receives network callbacks for a NetworkStateTracker and turns each one into a fresh state for
 * it. Both a capability change and a lost connection only log the event. They then rebuild the
 * full state with NetworkStateTag.getNetworkState from the tracker's ConnectivityManager and hand
 * it to the tracker's setState.
 */
package constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

  public final NetworkStateTracker tracker;

  public NetworkStateCallback(NetworkStateTracker networkStateTracker) {
    this.tracker = networkStateTracker;
  }

  @Override
  public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
    t8.j_2.e("network", network);
    t8.j_2.e("capabilities", capabilities);
    f1.l_2.d()
        .a(NetworkStateTag.TAG, "Network capabilities changed: " + capabilities);
    NetworkStateTracker networkStateTracker = this.tracker;
    // The capabilities argument is only logged; the state is read again from the manager, so every
    // callback reports the same four flags.
    networkStateTracker.setState(NetworkStateTag.getNetworkState(networkStateTracker.manager));
  }

  @Override
  public void onLost(Network network) {
    t8.j_2.e("network", network);
    f1.l_2.d()
        .a(NetworkStateTag.TAG, "Network connection lost");
    NetworkStateTracker networkStateTracker = this.tracker;
    // After a loss the active network may be gone, which getNetworkState reports as not connected.
    networkStateTracker.setState(NetworkStateTag.getNetworkState(networkStateTracker.manager));
  }
}
