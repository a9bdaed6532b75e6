package com.obridex.androidservice.ceapi.telemetry

import androidx.annotation.Keep

import b7.e_2 as JsonSerializable

import fe.b_2 as SerializedName

import k6.a_2 as JsonConverter

/**
 * Wire format is {"entries": [...], "auth": {...}}; key names are fixed by the annotations.
 */
@Keep
data class HealthCheckTelemetry(
    @SerializedName("entries") val telemetryEntries: List<TelemetryEntry>,
    @SerializedName("auth") val telemetryAuthFields: TelemetryAuthFields
): JsonSerializable {

    /**
     * Precondition: entries must be non-empty. An empty list throws IllegalStateException instead
     * of returning null.
     */
    fun firstTelemetryEntry(): TelemetryEntry {
        return telemetryEntries.firstOrNull() ?: throw IllegalStateException("Telemetry Entries are never null")
    }

    // Serialized with the shared Gson instance
    override fun asJson(): String = JsonConverter.a.e(this)
}
