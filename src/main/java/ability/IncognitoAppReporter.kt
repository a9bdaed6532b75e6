package ability

import android.content.Context
import android.content.pm.PackageManager
import app.activitylog.ActivityLogUploadService
import app.activitylog.CircumventionActivityLogFactory
import app.auth.CurrentAuthenticationCredentialsProvider
import javax.inject.Inject
import logging.Logger

/**
 * Uploads a circumvention activity log for an app that keeps its browsing out of monitoring: the
 * app's name as the launcher shows it, and the window in front.
 */
class IncognitoAppReporter @Inject constructor(
    private val context: Context,
    private val circumventionActivityLogFactory: CircumventionActivityLogFactory,
    private val authenticationCredentialsProvider: CurrentAuthenticationCredentialsProvider,
    private val activityLogUploadService: ActivityLogUploadService,
) {
    fun report(packageName: String, windowTitle: String) {
        val credentials = authenticationCredentialsProvider.getCredentials() ?: return
        val appName = try {
            val packageManager = context.packageManager
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
        Logger.info("IncognitoAppReporter: reporting '%s'", appName)
        activityLogUploadService.upload(credentials, arrayOf(circumventionActivityLogFactory.create(appName, windowTitle)))
    }
}
