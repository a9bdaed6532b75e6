/*
 * Pairs a millisecond timestamp with its field set, under the keys "timestamp" and "fields".
 */
package com.obridex.androidservice.ceapi.telemetry

import androidx.annotation.Keep

import fe.b_2 as SerializedName

@Keep
data class TelemetryEntry(
    @SerializedName("timestamp") val timeInMillis: Long,
    @SerializedName("fields")   val telemetryEntryFields: TelemetryEntryFields
)
