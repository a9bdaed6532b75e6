/*
 * Carries app, device and user-name details for an update check and renders them as one JSON
 * string through JsonConverter.
 */
package com.obridex.androidservice.ceapi.update

import androidx.annotation.Keep

import fe.b_2 as SerializedName

import k6.a_2 as JsonConverter

/**
 * Each property is paired with the snake_case key string given in its annotation.
 */
@Keep
data class UpdateCheckRequestPayload(
    @SerializedName("app_name") val appName: String,
    @SerializedName("current_app_version") val appVersion: String,
    @SerializedName("device_platform") val platformName: String,
    @SerializedName("device_os_version") val osVersion: String,
    @SerializedName("device_cpu_architecture") val architecture: String,
    @SerializedName("unique_device_id") val deviceId: String,
    @SerializedName("ce_user_names") val userNameList: List<String>
) {

    // Serialized with the shared Gson instance
    fun asJson(): String = JsonConverter.a.e(this)
}
