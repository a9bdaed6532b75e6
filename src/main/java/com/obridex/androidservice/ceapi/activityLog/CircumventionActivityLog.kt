package com.obridex.androidservice.ceapi.activityLog

import app.activitylog.ActivityLogEntry
import com.google.gson.annotations.SerializedName

/**
 * An activity log that wraps a single circumvention record.
 */
data class CircumventionActivityLog(
    @SerializedName("circumventionRecord")
    val circumventionRecord: CircumventionActivityRecord
) : ActivityLogEntry
