/*
 * Wraps client info as the activity log entry for a login.
 */
package com.obridex.androidservice.ceapi.activityLog

import app.activitylog.ActivityLogEntry
import com.obridex.androidservice.ceapi.ClientInfoPayload

data class LoginActivityLog(
    val loginActivityRecord: ClientInfoPayload
) : ActivityLogEntry
