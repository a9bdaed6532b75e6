/*
 * Carries a schema version, a username field and a request name, and serializes all three fields
 * to JSON with Gson.
 */
package com.obridex.androidservice.pdl.edi.suggestion

import com.google.gson.Gson

data class Suggestion(
    val schemaVersion: String = "1.0.0",
    val urlSafeUsername: String,
    val importantRequest: String
) {

    fun asJson(): String {
        return Gson().toJson(this)
    }

    companion object {

        const val SA_REPORT_ASAP_REQUEST = "createScreenAccountabilityReportBatchASAP"

    }

}
