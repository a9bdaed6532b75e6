/*
 * Bundles telemetry entries with auth fields and turns the batch into JSON, keyed "entries" and
 * "auth".
 */
package telemetry

import androidx.annotation.Keep

import com.google.gson.Gson

import com.google.gson.annotations.SerializedName

@Keep
data class TelemetryBatch(
    @SerializedName("entries") val telemetryEntries: List<TelemetryEntry>,
    @SerializedName("auth") val telemetryAuthFields: TelemetryAuthFields
) {

    /**
     * Throws on an empty list instead of returning null.
     */
    fun firstTelemetryEntry(): TelemetryEntry {
        return telemetryEntries.firstOrNull() ?: throw IllegalStateException("Telemetry Entries are never null")
    }

    // Serialized with Gson
    fun asJson(): String = Gson().toJson(this)
}
