package com.obridex.androidservice.pdl.edi.currentState

import androidx.annotation.Keep

import k6.JsonProvider

@Keep
data class CurrentState(val schemaVersion: String = "1.0.0",
                        val versions: Map<String, String>) {
    /**
     * Serializes through the shared JsonProvider; schemaVersion defaults to 1.0.0 when not given.
     */
    fun asJson(): String {
        return JsonProvider.serializer.e(this)
    }
}
