package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.widget.Toast;

import com.obridex.androidservice.R;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

/**
 * Watches link-property changes and acts only when a network's private DNS state differs from the
 * stored one.
 */
public final class NetworkCallbackHandler extends ConnectivityManager.NetworkCallback {
    public final NetworkCallbackActions actions;

    public NetworkCallbackHandler(NetworkCallbackActions networkCallbackActions) {
        Intrinsics.checkNotNullParameter(networkCallbackActions, "actions");
        this.actions = networkCallbackActions;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
        super.onLinkPropertiesChanged(network, linkProperties);
        NetworkCallbackActions networkCallbackActions = this.actions;
        networkCallbackActions.getClass();
        // LinkProperties.isPrivateDnsActive exists only from API 28, so older devices ignore this
        // callback entirely.
        if (Build.VERSION.SDK_INT >= 28) {
            boolean privateDnsActive = linkProperties.isPrivateDnsActive();
            NetworkState networkState = networkCallbackActions.networkState;
            boolean wasPrivateDnsActive;
            synchronized (networkState) {
                wasPrivateDnsActive = networkState.privateDnsActive;
            }
            // One stored flag is shared by all networks, so a flip seen on any network counts as a
            // change.
            if (privateDnsActive != wasPrivateDnsActive) {
                Timber.i("handleLinkPropertiesChanged(): saw private DNS change, networkHandle='%s', isPrivateDnsActive?=%s, privateDnsServerName=%s", network.getNetworkHandle(), linkProperties.isPrivateDnsActive(), linkProperties.getPrivateDnsServerName());
                Boolean queryVpnPreference = networkCallbackActions.queryVpnPreference();
                Intrinsics.checkNotNullExpressionValue(queryVpnPreference, "isFilteringEnabledCorrectly()");
                if (queryVpnPreference.booleanValue()) {
                    boolean previouslyActive;
                    // Re-read under the lock. The stored value has not been updated yet, so this
                    // is still the old state.
                    synchronized (networkState) {
                        previouslyActive = networkState.privateDnsActive;
                    }
                    // A change away from an active private DNS means it was just turned off
                    if (previouslyActive) {
                        Context context = networkCallbackActions.context;
                        String string = context.getString(R.string.private_dns_disabled_toast_message);
                        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri\u2026s_disabled_toast_message)");
                        // Toast length 0 is LENGTH_SHORT.
                        Toast.makeText(context, string, 0).show();
                        Timber.i("handleLinkPropertiesChanged(): Private DNS disabled successfully");
                    }
                }
                // The new state is stored whether or not filtering is enabled. It must come after
                // the toast check, which needs the old value.
                boolean isPrivateDnsActive = linkProperties.isPrivateDnsActive();
                synchronized (networkState) {
                    networkState.privateDnsActive = isPrivateDnsActive;
                }
            }
        }
    }
}
