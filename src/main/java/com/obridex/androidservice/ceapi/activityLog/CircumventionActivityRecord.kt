package com.obridex.androidservice.ceapi.activityLog

import com.google.gson.annotations.SerializedName

/**
 * The record of a circumvention event on a device, with the app and window title involved.
 */
data class CircumventionActivityRecord(
    @SerializedName("device_name")
    val deviceName: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("datetime_created")
    val datetimeCreated: String,
    @SerializedName("timezone_offset")
    val timezoneOffset: String,
    @SerializedName("app_name")
    val appName: String,
    @SerializedName("app_window_title")
    val appWindowTitle: String
)
