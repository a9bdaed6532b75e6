/*
 * Wraps client info as the activity log entry for an install.
 */
package com.obridex.androidservice.ceapi.activityLog

import app.activitylog.ActivityLogEntry
import com.obridex.androidservice.ceapi.ClientInfoPayload

data class InstallActivityLog(
    val installActivityRecord: ClientInfoPayload
) : ActivityLogEntry
