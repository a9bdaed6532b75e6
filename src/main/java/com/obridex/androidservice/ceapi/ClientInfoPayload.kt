package com.obridex.androidservice.ceapi

/**
 * Wraps a ClientInfo together with a timestamp held as a string.
 */
data class ClientInfoPayload(val client: ClientInfo, val timestamp: String)
