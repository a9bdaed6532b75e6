/*
 * Holds one HTTP request as an immutable value: target URL, method, auth strategy, and optional
 * body, body replacement strings, headers and raw-output filename. schemaVersion defaults to
 * "2.0.0", and the later optional members default to null.
 */
package com.obridex.androidservice.pdl.edi.httpRequest

import androidx.annotation.Keep

import app.httprequest.HttpMethod

import app.httprequest.AuthStrategy

@Keep
data class HttpRequestMessage(
        val schemaVersion: String = "2.0.0",
        val urlSafeUsername: String?,
        val url: String,
        val method: HttpMethod,
        val authStrategy: AuthStrategy,
        val requestFriendlyName: String?,
        val responseRawOutputFilename: String? = null,
        val requestBody: Map<String, Any>? = null,
        val requestBodyReplacementStrings: List<Map<String, String>>? = null,
        val requestHeaders: List<Map<String, String>>? = null
) {
    /**
     * Each requestHeaders entry is a map that uses these keys for one header's name and value.
     */
    companion object {
        const val REQUEST_HEADER_KEY_NAME = "name"
        const val REQUEST_HEADER_VALUE_NAME = "value"
    }
}
