/*
 * Groups five device-identifying strings: platform, two names, unique id and model.
 */
package com.obridex.androidservice.pdl.edi.screenstate

data class ScreenstateClientPayloadDeviceMetadata(
    val platform: String,
    val device_name: String,
    val name: String,
    val device_uuid: String,
    val device_model: String
)
