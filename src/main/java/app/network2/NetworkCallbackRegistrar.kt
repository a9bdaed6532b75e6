package app.network2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.logging.Logger

class NetworkCallbackRegistrar constructor(
	private val context: Context,
	private val networkCallbackActions: NetworkCallbackActions,
	private val networkState: NetworkState,
) {
	
	private val connectivityManager =
		context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	
	private var networkCallback: MainNetworkCallback? = null
	
	private var activeCallback: NetworkCallbackHandler? = null
	
	fun refreshLinkPropertiesNetworkCallback2() {
		Logger.log("Calling refreshLinkPropertiesNetworkCallback()")
		
		// Unregister the previously registered callback, if any
		val oldCallback = activeCallback
		val connectivityManager = connectivityManager
		// Unregistering first keeps at most one handler registered, so events are not delivered
		// twice.
		if (oldCallback != null) {
			connectivityManager.unregisterNetworkCallback(
				/*callback =*/ oldCallback,
			)
		}
		activeCallback = null


		// The flag is cleared before registering, because the new callback may fire at once.
		synchronized(networkState) {
			networkState.refreshed = false
		}

		// Dropping NOT_VPN lets VPN networks match, and only validated networks are reported.
		val request: NetworkRequest =
			NetworkRequest.Builder()
				.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
				.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
				.build()
		val activeCallback = NetworkCallbackHandler(actions = networkCallbackActions)
		connectivityManager.registerNetworkCallback(
			request,
			/*networkCallback =*/ activeCallback,
		)
		// The handler is kept so the next refresh can unregister it.
		activeCallback.also { this.activeCallback = it }
	}
	
}
