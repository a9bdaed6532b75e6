package com.obridex.androidservice.ceapi.activityLog

import com.google.gson.annotations.SerializedName

/**
 * The record of a user switching user profiles on their mobile device.
 */
data class SwitchUserActivityRecord(
    @SerializedName("utc_datetime_created")
    val utcDateTimeCreated: String,
    @SerializedName("device_name")
    val deviceName: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("timezone_offset")
    val timezoneOffset: String,
    @SerializedName("switch_to_username")
    val switchToUsername: String,
    @SerializedName("switch_from_username")
    val switchFromUsername: String
)
