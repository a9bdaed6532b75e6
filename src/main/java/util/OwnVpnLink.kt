package util

import android.net.LinkProperties

/** The single tunnel address CoroutinePoweredVpnService gives its interface (10.8.0.1/32). */
private const val OWN_VPN_ADDRESS = "10.8.0.1"

/** Whether these link properties are our own VPN's: its interface carries our tunnel address. */
fun isOwnVpnLink(linkProperties: LinkProperties): Boolean =
    linkProperties.linkAddresses.any { it.address.hostAddress == OWN_VPN_ADDRESS }
