/*
 * Describes the client platform, version, architecture and device for JSON. SerializedName fixes
 * each key: three device fields use snake_case keys, and the rest match their property names.
 */
package com.obridex.androidservice.ceapi

import com.google.gson.annotations.SerializedName

data class ClientInfo(
    @SerializedName("platform") val platform: String,
    @SerializedName("platformVersion") val platformVersion: String,
    @SerializedName("architecture") val architecture: String,
    @SerializedName("version") val version: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("device_uuid") val deviceUUID: String
)
