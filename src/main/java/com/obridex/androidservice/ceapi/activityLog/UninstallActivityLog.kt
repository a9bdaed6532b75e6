/*
 * Wraps client info as the activity log entry for an uninstall event.
 */
package com.obridex.androidservice.ceapi.activityLog

import app.activitylog.ActivityLogEntry
import com.obridex.androidservice.ceapi.ClientInfoPayload

data class UninstallActivityLog(
    val uninstallActivityRecord: ClientInfoPayload
) : ActivityLogEntry
