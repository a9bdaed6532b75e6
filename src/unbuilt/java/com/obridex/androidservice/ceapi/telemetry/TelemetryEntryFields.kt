/*
 * Holds one telemetry report as a flat set of values that Gson turns into a JSON object, using the
 * key in each FieldName annotation rather than the Kotlin property name. Device and user identity
 * values must be supplied by the caller, while every availability, screenshot and filter statistic
 * has a default, so a report can be built from identity values alone.
 */
package com.obridex.androidservice.ceapi.telemetry

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldName

/**
 * Keep holds the class and its members through code shrinking so Gson can still reach them by
 * reflection. Renaming a property leaves the JSON unchanged, so dohOutageCount still writes
 * client_cleanbrowsing_outage_count, but editing an annotation string changes the key that is
 * sent. Only timeSinceLastReportSecs is nullable, and it starts as null. If Gson reads this class
 * back, it skips the constructor, so absent keys give 0, false or null instead of these defaults.
 */
@Keep
data class TelemetryEntryFields(
    // basic info
    @FieldName("client_type") val platformName: String,
    @FieldName("client_version") val appVersion: String,
    @FieldName("device_name") val deviceName: String,
    @FieldName("device_id") val deviceUUID: String,
    @FieldName("hardware_manufacturer") val deviceManufacturer: String,
    @FieldName("hardware_model") val deviceModel: String,
    @FieldName("system_architecture") val architecture: String,
    @FieldName("system_native_cpu") val cpuName: String,
    @FieldName("system_os_version") val baseOsVersion: String,
    @FieldName("system_os_version_full") val osVersion: String,
    @FieldName("user_id") val userId: String,

    // availability stats
    @FieldName("client_is_healthy") val clientIsHealthy: Boolean = true,
    @FieldName("client_crash_count") val crashCount: Int = 0,
    @FieldName("client_cleanbrowsing_error_response_count")
    val dohErrorResponseCount: Int = 0,
    @FieldName("client_cleanbrowsing_no_response_count")
    val dohNoResponseCount: Int = 0,
    @FieldName("client_cleanbrowsing_outage_count")
    val dohOutageCount: Int = 0,
    @FieldName("client_cleanbrowsing_outage_time_secs")
    val dohOutageTimeSecs: Long = 0,
    @FieldName("client_api_error_response_count")
    val clientApiErrorResponseCount: Int = 0,
    @FieldName("client_api_no_response_count")
    val clientApiNoResponseCount: Int = 0,
    @FieldName("client_pdl_api_error_response_count")
    val pdlApiErrorResponseCount: Int = 0,
    @FieldName("client_pdl_api_no_response_count")
    val pdlApiNoResponseCount: Int = 0,
    @FieldName("client_internal_error_count")
    val internalErrorCount: Int = 0,
    @FieldName("client_current_user_process_uptime_secs")
    val currentUserProcessUptimeSecs: Long = 0,

    // other stats
    @FieldName("screen_shots") val screenshotCount: Int = 0,
    @FieldName("last_screenshot_at") val lastScreenshotTime: String = "",

    // filter stats
    @FieldName("client_filter_test_not_filtering_count") val blockPageCheckFailureCount: Int = 0,
    @FieldName("client_filter_test_good_filtering_count") val blockPageCheckSuccessCount: Int = 0,
    @FieldName("client_pdl_version") val pdlCurrentVersion: String = "",
    @FieldName("client_pdl_bundle_version") val pdlBundleCurrentVersion: String = "",

    @FieldName("time_since_last_report_secs") val timeSinceLastReportSecs: Long? = null
)
