/*
 * Registers the system network callbacks that feed NetworkCallbackActions. The main callback is
 * registered once for the singleton's lifetime. The NetworkCallbackHandler, limited to validated
 * networks, is replaced on each refresh. Both methods are @Synchronized on the registrar, so
 * concurrent calls cannot register the main callback twice or interleave an unregister with a
 * register.
 */
package app.network2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import javax.inject.Inject
import javax.inject.Singleton
import logging.Logger

@Singleton
class NetworkCallbackRegistrar @Inject constructor(
	private val context: Context,
	private val networkCallbackActions: NetworkCallbackActions,
	private val networkState: NetworkState,
) {
	
	private val connectivityManager =
		context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	
	/**
	 * Non-null once the main callback is registered; this is the only-once guard.
	 */
	private var networkCallback: MainNetworkCallback? = null
	
	/**
	 * The handler registered by the latest refresh, unregistered by the next one.
	 */
	private var activeCallback: NetworkCallbackHandler? = null
	
	/**
	 * Registers the main callback once (VPN networks included, validated or not, so the handlers
	 * see our VPN and every network's reachability), then refreshes the link-properties callback.
	 */
	@Synchronized
	fun ensureNetworkCallbacksStarted() {
		if (networkCallback == null) {
			val request: NetworkRequest =
				NetworkRequest.Builder()
					.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
					.build()
			val mainCallback = MainNetworkCallback(context, networkCallbackActions)
			connectivityManager.registerNetworkCallback(request, mainCallback)
			networkCallback = mainCallback
			Logger.log("Registered MainNetworkCallback")
		}
		// Runs even when the main callback already existed, so each call replaces the handler.
		refreshLinkPropertiesNetworkCallback2()
	}
	
	@Synchronized
	fun refreshLinkPropertiesNetworkCallback2() {
		Logger.log("Calling refreshLinkPropertiesNetworkCallback()")
		
		// Unregister the previously registered callback, if any
		val oldCallback = activeCallback
		val connectivityManager = connectivityManager
		if (oldCallback != null) {
			connectivityManager.unregisterNetworkCallback(
				/*callback =*/ oldCallback,
			)
		}
		activeCallback = null


		synchronized(networkState) {
			// Reset under NetworkState's monitor, the same lock the handlers use.
			networkState.refreshed = false
		}

		val request: NetworkRequest =
			NetworkRequest.Builder()
				.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
				.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
				.build()
		val activeCallback = NetworkCallbackHandler(/*actions =*/ networkCallbackActions)
		connectivityManager.registerNetworkCallback(
			request,
			/*networkCallback =*/ activeCallback,
		)
		activeCallback.also { this.activeCallback = it }
	}
	
}
