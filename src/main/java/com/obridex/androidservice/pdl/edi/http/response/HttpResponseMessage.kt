package com.obridex.androidservice.pdl.edi.http.response

import androidx.annotation.Keep
import app.httprequest.HttpMethod

/** Response information in an HTTP response. */
@Keep
data class HttpResponseMessage(
    @Suppress("MemberVisibilityCanBePrivate", "unused") val schemaVersion: String = "2.0.0",
    val urlSafeUsername: String,
    val url: String,
    val method: HttpMethod,
    val requestFriendlyName: String?,
    val responseRawOutputFilename: String? = null,
    val responseBody: Map<*, *>? = null,
    val finalHttpStatusCode: Int,
    val requestBody: Map<String, Any>? = null,
    val requestHeaders: List<Map<String, String>>? = null,
)
