package com.obridex.androidservice.ceapi.activityLog

import app.activitylog.ActivityLogEntry
import com.google.gson.annotations.SerializedName

/**
 * An activity log that represents a user switching user profiles on their mobile device.
 */
data class SwitchUserActivityLog(
    @SerializedName("switchUserActivityRecord")
    val switchUserActivityRecord: SwitchUserActivityRecord
) : ActivityLogEntry
