package com.obridex.androidservice.ceapi

/**
 * Holds the platform, name, uuid and model strings of one device.
 */
data class DeviceInfo(
    val platform: String,
    val name: String,
    val uuid: String,
    val model: String,
)
