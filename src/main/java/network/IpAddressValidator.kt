package network

import android.util.Patterns

/** Tells whether a text is a numeric IPv4 address, such as a system DNS server property. */
object IpAddressValidator {
    @JvmStatic
    fun isValid(address: String): Boolean = Patterns.IP_ADDRESS.matcher(address).matches()
}
