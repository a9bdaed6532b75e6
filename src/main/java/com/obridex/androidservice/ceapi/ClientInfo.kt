package com.obridex.androidservice.ceapi

import r7.b_2

/**
 * deviceModel, deviceName and deviceUUID are serialized under snake_case keys, and the remaining
 * fields keep their camelCase names.
 */
data class ClientInfo(
    @b_2("platform") val platform: String,
    @b_2("platformVersion") val platformVersion: String,
    @b_2("architecture") val architecture: String,
    @b_2("version") val version: String,
    @b_2("device_model") val deviceModel: String,
    @b_2("device_name") val deviceName: String,
    @b_2("device_uuid") val deviceUUID: String
)
