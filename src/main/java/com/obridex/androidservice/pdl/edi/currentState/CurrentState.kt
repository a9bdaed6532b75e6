package com.obridex.androidservice.pdl.edi.currentState

import androidx.annotation.Keep

import com.google.gson.Gson

@Keep
data class CurrentState(val schemaVersion: String = "1.0.0",
                        val versions: Map<String, String>) {
    /**
     * Serializes with Gson; schemaVersion defaults to 1.0.0 when not given.
     */
    fun asJson(): String {
        return Gson().toJson(this)
    }
}
