/*
 * Wraps one user id, written under the "user_id" JSON key.
 */
package com.obridex.androidservice.ceapi.telemetry

import androidx.annotation.Keep

import fe.b_2 as SerializedName

@Keep
data class TelemetryAuthFields(
    @SerializedName("user_id")
    val userId: String
)
