/*
 * Holds the shared dependencies and the handlers that MainNetworkCallback launches.
 * Internet-available events upsert a ConnectionInfo keyed by network handle into NetworkState.
 * Lost events remove that entry and, for our own VPN, clear ourVpnNetworkHandle and set
 * ourVpnLost. VPN-available events record our VPN's handle, restart our VPN when another VPN
 * appears for a filtering user with VPN permission, or stop our VPN for a non-filtering user.
 * Reads and writes of NetworkState hold its monitor, the same lock NetworkCallbackRegistrar uses.
 */
package app.network2

import android.content.Context
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.VpnService
import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.di2.AndroidSdkVersionProvider
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import com.obridex.androidservice.base.android.vo.ConnectionInfo
import javax.inject.Inject
import vpn.VpnServiceClient
import kotlinx.coroutines.launch
import network.ConnectionType
import network.ReachabilityStatus
import timber.log.Timber
import util.isOwnVpnLink

class NetworkCallbackActions @Inject constructor(
	@JvmField val context: Context,
	@JvmField val networkState: NetworkState,
	@JvmField val vpnServiceClient: VpnServiceClient,
	private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
	@JvmField val preferenceRepository: PreferenceRepository,
	private val appCoroutineScopeProvider: AppCoroutineScopeProvider,
	private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider,
	private val androidSdkVersionProvider: AndroidSdkVersionProvider,
) {
	
	/**
	 * Launches [coroutineBlock] in the app coroutine scope on the IO dispatcher.
	 */
	fun launchInCoroutine(coroutineBlock: suspend () -> Unit) {
		// Each call starts an independent coroutine, so handlers for back-to-back callbacks may
		// run concurrently; NetworkState stays consistent through its synchronized blocks, not
		// through call order.
		appCoroutineScopeProvider.scope.launch(ioCoroutineDispatcherProvider.dispatcher) { coroutineBlock() }
	}
	
	/**
	 * @return the preference value read from the user preference repository, as [Boolean]
	 */
	fun queryVpnPreference(): Boolean? {
		// The value is only read when present is true.
		val userPrefRepo = userPreferenceRepositoryProvider.findUserPreferenceRepository()
		// Without a signed-in user filtering counts as off; otherwise it is on when the user has
		// the DNS Filtering service with a valid DoH URL.
		val preference =
			if (userPrefRepo.present) userPrefRepo.value.isDnsFilterDohUrlValid else false
		return preference
	}
	
}

/**
 * Stores a ConnectionInfo under the network handle only when it differs from the one already
 * stored. For example, a Wi-Fi network without VALIDATED is stored as (UNREACHABLE, WIFI). A later
 * call for the same handle once it is validated compares unequal, overwrites the entry with
 * (REACHABLE, WIFI), and logs changed=true.
 */
fun handleInternetAvailableAction(
	network: Network,
	actions: NetworkCallbackActions,
	capabilities: NetworkCapabilities,
) {
	val networkHandle = network.networkHandle
	// Without INTERNET the result is UNDETERMINED, INTERNET without validation is UNREACHABLE, and
	// both give REACHABLE.
	val reachabilityStatus =
		if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
			if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) ReachabilityStatus.REACHABLE
			else ReachabilityStatus.UNREACHABLE
		} else ReachabilityStatus.UNDETERMINED
	// Wi-Fi wins when both are present, and any other transport counts as NONE.
	val connectionInfo = ConnectionInfo(
		reachabilityStatus,
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ConnectionType.WIFI
		else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ConnectionType.MOBILE
		else ConnectionType.NONE,
	)
	// Sampled before the upsert, so the log shows reachability from before this network was added.
	val isReachable = actions.networkState.isReachable()
	val networkState = actions.networkState
	val changed = synchronized(networkState) {
		if (networkState.connections.containsKey(networkHandle) && networkState.connections[networkHandle] == connectionInfo) {
			false
		} else {
			networkState.connections[networkHandle] = connectionInfo
			// Updated in the same locked block as connections, so other synchronized readers never
			// see the two collections disagree.
			networkState.networkHandles.add(networkHandle)
			networkState.logState("after upsert $networkHandle")
			true
		}
	}
	Timber.i("handleInternetAvailable('%s'), info: %s, changed?='%s', wasReachableBefore?='%s'", networkHandle, connectionInfo, changed, isReachable)
}

/**
 * Removes the lost network from NetworkState and flags our VPN as lost when the handle matches the
 * recorded one. It then stops our VPN service if filtering is on, no network is reachable any more
 * and the service is running.
 */
fun handleLostNetworkAction(network: Network, actions: NetworkCallbackActions) {
	val networkHandle = network.networkHandle
	// While no VPN handle is recorded, lostOurVpn is false for every network.
	val ourVpnHandle = synchronized(actions.networkState) { actions.networkState.ourVpnNetworkHandle }
	val lostOurVpn = ourVpnHandle != null && networkHandle == ourVpnHandle
	val networkState = actions.networkState
	val connectionInfo: ConnectionInfo? = synchronized(networkState) {
		// Returns null for handles that were never upserted, such as VPN networks, which only pass
		// through the VPN handler.
		networkState.connections.remove(networkHandle).also {
			networkState.networkHandles.remove(networkHandle)
			networkState.logState("after remove $networkHandle")
		}
	}
	if (lostOurVpn) {
		Timber.i("handleLostNetwork('%s'): lost our VPN", networkHandle)
		synchronized(actions.networkState) { actions.networkState.ourVpnNetworkHandle = null }
		synchronized(actions.networkState) { actions.networkState.ourVpnLost = true }
	} else {
		val removed = connectionInfo ?: run {
			val currentVpnHandle = synchronized(actions.networkState) { actions.networkState.ourVpnNetworkHandle }
			"other VPN/unknown network (our VPN=$currentVpnHandle)"
		}
		Timber.i("handleLostNetwork('%s'), removed='%s'", networkHandle, removed)
	}
	val isFilteringEnabledCorrectly = actions.queryVpnPreference()!!
	// Reachability is checked after the removal, so losing the last reachable network triggers the
	// stop; nothing is requested while the service is not running.
	if (isFilteringEnabledCorrectly && !actions.networkState.isReachable() && actions.vpnServiceClient.isVpnRunning()) {
		Timber.i("No network available, requesting stop VPN Service")
		actions.vpnServiceClient.requestStopService()
	}
}

/**
 * For a filtering user, our own VPN link records its handle, and any other VPN restarts our VPN if
 * permission is confirmed. For a non-filtering user only our own VPN reacts, by being stopped.
 */
fun handleVpnAvailableAction(
	network: Network,
	linkProperties: LinkProperties,
	actions: NetworkCallbackActions,
) {
	val networkHandle = network.networkHandle
	val isOurVpn = isOwnVpnLink(linkProperties)
	if (actions.queryVpnPreference()!!) {
		if (isOurVpn) {
			synchronized(actions.networkState) { actions.networkState.ourVpnNetworkHandle = networkHandle }
			Timber.i("handleVpnAvailable: set ourVpnNetworkHandle='%s'", networkHandle)
		} else {
			val dnsFilteringUser = actions.queryVpnPreference()
			val preferenceRepository = actions.preferenceRepository
			var hasVpnPermissionWithPrepare = false
			// The stored flag is confirmed with VpnService.prepare, which returns null only while
			// the app still holds VPN consent. If consent was revoked, the flag is cleared so
			// later calls skip the prepare check.
			if (preferenceRepository.isVpnPermissionHasBeenGiven()) {
				if (VpnService.prepare(actions.context) == null) {
					hasVpnPermissionWithPrepare = true
				} else {
					preferenceRepository.setVpnPermissionHasBeenGiven(false)
				}
			}
			Timber.d("maybeStartOrRestartOurVpn: dnsFilteringUser=%s, hasVpnPermissionWithPrepare=%s", dnsFilteringUser, hasVpnPermissionWithPrepare)
			// Example: filtering on, flag set and prepare returns null gives a restart; flag set
			// but prepare returns an Intent clears the flag and requests nothing.
			if (dnsFilteringUser!! && hasVpnPermissionWithPrepare) {
				Timber.i("handleVpnAvailable('%s'): vpnServiceClient.requestRestartService()", networkHandle)
				actions.vpnServiceClient.requestRestartService()
			}
		}
	} else if (isOurVpn) {
		Timber.w("handleVpnAvailable: our VPN started for a non-filter user; stopping")
		actions.vpnServiceClient.requestStopService()
	}
}
