package com.obridex.androidservice.base.accessibility

import ability.AppLockLauncher
import accessibility.AppAccessInfo
import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import app.applock.ShouldBlockPackage
import app.di2.ForegroundAppResolver
import app.preferences.PreferenceRepository
import com.obridex.androidservice.CEApplication
import javax.inject.Inject
import logging.Logger

/**
 * The app's accessibility service, run by the system once the user turns it on in the
 * accessibility settings (RequestAccessibilityActivity). It follows which app is in front and
 * covers an app that App Lock locks with the passcode screen.
 */
class AppAccessibilityService : AccessibilityService() {

    @Inject lateinit var appAccessInfo: AppAccessInfo
    @Inject lateinit var foregroundAppResolver: ForegroundAppResolver
    @Inject lateinit var shouldBlockPackage: ShouldBlockPackage
    @Inject lateinit var appLockLauncher: AppLockLauncher
    @Inject lateinit var preferenceRepository: PreferenceRepository

    override fun onCreate() {
        super.onCreate()
        (application as CEApplication).appComponent.inject(this)
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        Logger.info("AppAccessibilityService connected")
        appAccessInfo.isActive = true
        preferenceRepository.markAccessibilityEver()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // Only a window state change brings another app, or another window of one, to the front.
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return
        }
        val packageName = event.packageName?.toString() ?: return
        foregroundAppResolver.onWindowStateChanged(packageName, event.className?.toString() ?: "")

        if (shouldBlockPackage.invoke(packageName)) {
            Logger.info("App lock: '%s' is locked, showing the passcode screen", packageName)
            appLockLauncher.launch(packageName)
        }
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        Logger.info("AppAccessibilityService destroyed")
        appAccessInfo.isActive = false
        super.onDestroy()
    }
}
