package app.network2

import com.obridex.androidservice.base.android.vo.ConnectionInfo
import javax.inject.Inject
import javax.inject.Singleton
import logging.Logger
import network.ReachabilityStatus

/**
 * What the network callbacks have seen: the device's networks by handle, our VPN's network and the
 * Private DNS flag. Readers and writers take the lock on this object.
 */
@Singleton
class NetworkState @Inject constructor() {
    /** The non-VPN networks with their reachability and link type, by network handle. */
    @JvmField val connections: MutableMap<Long, ConnectionInfo> = LinkedHashMap()

    /** The handles of the networks in [connections]; a set, so a repeated upsert adds none. */
    @JvmField val networkHandles: MutableSet<Long> = LinkedHashSet()

    /** The handle of our own VPN's network while it is up. */
    @JvmField var ourVpnNetworkHandle: Long? = null

    /** Set when our VPN's network went away. */
    @JvmField var ourVpnLost: Boolean = false

    /** Whether Private DNS was active on the last link-properties change seen. */
    @JvmField var privateDnsActive: Boolean = false

    /** Cleared when the link-properties callback is registered anew. */
    @JvmField var refreshed: Boolean = false

    /** The handle of a network that reaches the internet, or null while there is none. */
    val activeNetwork: Long?
        @Synchronized get() = connections.entries
            .firstOrNull { it.value.connectionState == ReachabilityStatus.REACHABLE }?.key

    @Synchronized
    fun isReachable(): Boolean = activeNetwork != null

    /** Whether our VPN's network is up. */
    @Synchronized
    fun isVpnActive(): Boolean = ourVpnNetworkHandle != null

    @Synchronized
    fun logState(event: String) {
        Logger.debug("NetworkState %s: connections=%s, ourVpnNetworkHandle=%s, ourVpnLost=%s",
            event, connections, ourVpnNetworkHandle, ourVpnLost)
    }
}
