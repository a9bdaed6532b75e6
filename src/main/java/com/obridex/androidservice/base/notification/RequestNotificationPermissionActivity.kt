/*
 * Prompts the user to enable notifications, supplying its layout, button id and performAction to
 * the SimpleButtonActivity base. On API 33 or later, until a permission result has been recorded
 * in prefs, the action makes the system permission request and the text shows the initial message.
 * Once onRequestPermissionsResult marks the attempt, the action opens system settings instead and
 * the text switches to the subsequent message. After launching either settings screen, the
 * activity finishes.
 */
package com.obridex.androidservice.base.notification

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.widget.TextView
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import app.di2.AndroidSdkVersionProvider
import app.ui.SimpleButtonActivity
import javax.inject.Inject
import timber.log.Timber

class RequestNotificationPermissionActivity : SimpleButtonActivity() {

    override fun getLayoutId(): Int = R.layout.activity_request_notification_permission

    override fun getButtonId(): Int = R.id.enable_button

    /**
     * This is injected in onCreate after super.onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var androidSdkVersionProvider: AndroidSdkVersionProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.i("RequestNotificationPermissionActivity: onCreate()")
        (this.application as CEApplication).appComponent.inject(this)
    }

    override fun performAction() {
        // Android 13+ (API 33), user can request notification permission from in-app request.
        // The provider is read first so an uninjected provider fails early.
        if (androidSdkVersionProvider.let { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU } &&
                !prefs.isTriedTiramisuNotificationPermissionRequest()) {
            // The early return skips the settings fallback. The preference is set only when a
            // result arrives, so each press repeats this request until then.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    NOTIFICATIONS_REQUEST_CODE)
            return
        }

        // Otherwise direct the user to the system's settings UI.
        if (androidSdkVersionProvider.isAtLeastO()) {
            // For Android 8+, direct the user to the system's notification settings UI.
            openNotificationsAppSettings()
        }
        else {
            // Direct the user to the generic app settings UI, for
            // older OS versions.
            openAppSettings()
        }
    }

    override fun onStart() {
        super.onStart()

        val contentTextView = findViewById<TextView>(R.id.text_view_1)

        val spanned = Html.fromHtml(
                when {
                    // This is the same test as in performAction, so the message matches what a
                    // press will do. For example, on API 34 with no recorded result, the initial
                    // message is shown.
                    androidSdkVersionProvider.let { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU } &&
                            !prefs.isTriedTiramisuNotificationPermissionRequest() ->
                        (getString(R.string.request_notification_permission_initial_message))
                    else -> (getString(R.string.request_notification_permission_subsequent_message))
                }, Html.FROM_HTML_MODE_LEGACY)

        contentTextView.text = spanned
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {

        Timber.d("Notification permission result: requestCode=%s, " +
                    "permissions=%s, grantResults=%s", requestCode, permissions.joinToString(","), grantResults.joinToString(","))

        // Only this request code marks the attempt, and the grant outcome is ignored. A denial
        // therefore also moves later presses to the settings path.
        if (requestCode == NOTIFICATIONS_REQUEST_CODE) {
            prefs.markTriedTiramisuNotificationPermissionRequest()
        }
    }

    private fun openNotificationsAppSettings() {

        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        // NEW_TASK opens settings outside this task, and EXCLUDE_FROM_RECENTS keeps it off the
        // recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        // EXTRA_APP_PACKAGE picks which app's notification page opens; the package name is written
        // out here rather than read from the context.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.obridex.androidservice")
        startActivity(intent)
        // Finishing means that leaving settings returns to the earlier screen, not to this prompt.
        finish()
    }

    private fun openAppSettings() {
        // The package: scheme URI is how ACTION_APPLICATION_DETAILS_SETTINGS picks the app whose
        // details page opens.
        val myAppUri = Uri.parse("package:com.obridex.androidservice")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, myAppUri)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * onRequestPermissionsResult checks this code to pick out the notification request's
         * result.
         */
        private const val NOTIFICATIONS_REQUEST_CODE = 300
    }
}
