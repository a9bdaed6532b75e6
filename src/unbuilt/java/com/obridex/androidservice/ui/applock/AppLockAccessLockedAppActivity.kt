/*
 * Shows the lock screen for one locked app. It reads the package name from the launching intent's
 * "currentLockedAppPackage" extra, looks up a display name through the injected
 * DeviceAppInfoRequestor, and renders LockedAppContent with both values.
 */
package com.obridex.androidservice.ui.applock

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import appinfo.DeviceAppInfoRequestor
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import lockscreen.LockedAppContent

@AndroidEntryPoint
class AppLockAccessLockedAppActivity : ComponentActivity() {

  @Inject lateinit var deviceAppInfoRequestor: DeviceAppInfoRequestor

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val intent = intent
    // A missing extra becomes "unknown", which is still passed to getAppName; a null name there
    // falls back to "Unknown App".
    val currentLockedAppPackage: String =
        intent.getStringExtra("currentLockedAppPackage") ?: "unknown"
    val currentLockedAppName: String =
        deviceAppInfoRequestor.getAppName(packageName = currentLockedAppPackage) ?: "Unknown App"
    setContent {
      LockedAppContent(
          currentLockedAppName = currentLockedAppName,
          currentLockedAppPackage = currentLockedAppPackage,
          context = this,
      )
    }
  }
}
