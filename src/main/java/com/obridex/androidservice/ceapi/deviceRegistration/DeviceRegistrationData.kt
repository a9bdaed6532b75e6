/*
 * Holds four device strings that Gson writes and reads under the snake_case keys in each
 * @SerializedName, not the Kotlin property names.
 */
package com.obridex.androidservice.ceapi.deviceRegistration

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal data class DeviceRegistrationData(
    @SerializedName("platform")
    val platformName: String,
    @SerializedName("device_name")
    val deviceName: String,
    @SerializedName("hardware_manufacturer")
    val deviceManufacturer: String,
    @SerializedName("hardware_model")
    val deviceModel: String
)
