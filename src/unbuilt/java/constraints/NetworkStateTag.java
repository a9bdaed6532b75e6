/*
 * Holds the logging tag for network tracking and computes the network state that
 * NetworkStateCallback passes to its tracker. getNetworkState reads four flags from the
 * ConnectivityManager: connected, validated, metered and not-roaming. It packs them, in that
 * order, into a k1.b_2.
 */
package constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public final class NetworkStateTag {


  public static final String TAG;

  static {
    String tagWithPrefix = f1.l_2.f("NetworkStateTracker");
    t8.j_2.d("tagWithPrefix(\"NetworkStateTracker\")", tagWithPrefix);
    TAG = tagWithPrefix;
  }
  public static final k1.b_2 getNetworkState(final ConnectivityManager connectivityManager) {
    t8.j_2.e("<this>", connectivityManager);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // With no active network info, connected is false, and so is not-roaming further down.
    boolean isConnected = activeNetworkInfo == null ? false : activeNetworkInfo.isConnected();
    boolean isValidated = false;
    try {
      Network activeNetwork = p1.j_2.a(connectivityManager);
      NetworkCapabilities capability = p1.i_2.a(connectivityManager, activeNetwork);
      // 16 is NetworkCapabilities.NET_CAPABILITY_VALIDATED
      isValidated = capability == null ? false : p1.i_2.b(capability, 16);
    } catch (SecurityException exception) {
      // Only a SecurityException is caught here; it leaves validated false and is logged, and any
      // other exception propagates to the caller.
      f1.l_2.d()
          .c(NetworkStateTag.TAG, "Unable to validate active network", exception);
    }

    boolean isActiveNetworkMetered = b0.a_2.a(connectivityManager);

    boolean isNotRoaming = false;
    // Not-roaming is true only when active network info exists and reports no roaming.
    if (activeNetworkInfo != null && !activeNetworkInfo.isRoaming()) {
      isNotRoaming = true;
    }
    return new k1.b_2(isConnected, isValidated, isActiveNetworkMetered, isNotRoaming);
  }
}
