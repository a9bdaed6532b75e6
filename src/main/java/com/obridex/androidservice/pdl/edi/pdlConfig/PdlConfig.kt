/*
 * Bundles a version string, username and untyped map, serialized whole by Gson.
 */
package com.obridex.androidservice.pdl.edi.pdlConfig

import com.google.gson.Gson

data class PdlConfig(
    val schemaVersion: String = "3.0.0",
    val urlSafeUsername: String,
    val v1: Map<*,*>
) {
    fun asJson(): String = Gson().toJson(this)
}
