/*
 * Pairs a reachability status with a connection type, defaulting to UNDETERMINED and NONE; two
 * instances are equal when both fields match.
 */
package com.obridex.androidservice.base.android.vo

import network.ConnectionType
import network.ReachabilityStatus

data class ConnectionInfo(
        val connectionState: ReachabilityStatus = ReachabilityStatus.UNDETERMINED,
        val connectionInterface: ConnectionType = ConnectionType.NONE
) {

    /**
     * The generated data-class hashCode uses these same two fields, so it agrees with this equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConnectionInfo

        if (connectionState != other.connectionState) return false
        return connectionInterface == other.connectionInterface
    }
}
