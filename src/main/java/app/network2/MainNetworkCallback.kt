/*
 * Receives system network callbacks and hands each event to NetworkCallbackActions, which runs the
 * matching handler in a coroutine on the IO dispatcher rather than the callback thread. On
 * availability, VPN transports go to the VPN handler, and other networks with INTERNET go to the
 * internet handler. Every lost network goes to the lost handler.
 */
package app.network2

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import logging.Logger

class MainNetworkCallback constructor(
	context: Context,
	private val actions: NetworkCallbackActions,
): ConnectivityManager.NetworkCallback() {
	
	private val connectivityManager: ConnectivityManager =
		context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

	override fun onAvailable(network: Network) {
		super.onAvailable(network)
		Logger.log("MainNetworkCallback: onAvailable(), networkHandle='%s'", network.networkHandle)
		
		val connectivityManager = connectivityManager
		// If either query returns null, the network is no longer usable, so the event is dropped
		// and no handler runs.
		val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
			?: return
		val linkProperties = connectivityManager.getLinkProperties(network)
			?: return
		
		// VPN is tested first, so a VPN that also has INTERNET never reaches the internet handler
		// and is never stored in NetworkState.connections.
		if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
			val actions = actions
			actions.launchInCoroutine {
				handleVpnAvailableAction(
					network,
					linkProperties,
					actions,
				)
			}
			
			return
		}
		else if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
			val actions = actions
			actions.launchInCoroutine {
				handleInternetAvailableAction(
					network,
					actions,
					networkCapabilities,
				)
			}
		}
		
	}
	
	override fun onLost(network: Network) {
		super.onLost(network)
		Logger.log("MainNetworkCallback: onLost(), networkHandle='%s'", network.networkHandle)
		
		val actions = actions
		actions.launchInCoroutine { handleLostNetworkAction(network, actions) }
		
	}
	
}
