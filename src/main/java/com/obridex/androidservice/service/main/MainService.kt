/*
 * Runs an Android service that can be both bound and started, and keeps a STOPPED/STARTED status
 * flag. On Android O and later it moves itself to the foreground with an injected notification.
 * Binding gives clients a Messenger whose main-looper handler only logs heartbeat messages with
 * what code 1000. Intents with the START or STOP action switch the flag. onCreate injects
 * dependencies before it uses the notification builder, then marks the service started.
 */
package com.obridex.androidservice.service.main

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.util.Log
import app.notification.NotificationBuilder
import com.obridex.androidservice.CEApplication
import compat.ForegroundServiceCompat
import javax.inject.Inject
import logging.Logger
import status.VpnStatus

class MainService : Service() {

    /**
     * Starts as STOPPED, so the start() call at the end of onCreate switches it to STARTED.
     */
    private var status = VpnStatus.STOPPED

    private val messenger = Messenger(HeartbeatHandler())

    @Inject
    lateinit var mainPersistentNotification: NotificationBuilder

    override fun onCreate() {
        super.onCreate()

        val applicationComponent = (application as CEApplication).appComponent
        // Injection has to come before the mainPersistentNotification access below, because that
        // lateinit field is unset until then.
        applicationComponent.inject(this)

        if (mainPersistentNotification.sdkVersionProvider.isAtLeastO()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Q and later go through ForegroundServiceCompat; O to P call startForeground
                // directly with notification id 1.
                ForegroundServiceCompat.startForeground(this, mainPersistentNotification.buildNotification())
            } else {
                startForeground(1, mainPersistentNotification.buildNotification())
            }

            Logger.debug("Called service.startForeground() for %s", MainService::class.java.name)

        }

        start()
    }

    /**
     * If the main service has been stopped/uninstantiated
     * you can run @start to bring it back up
     */
    @Synchronized
    fun start() {

        // A repeated start while already STARTED only logs a warning, so the call changes nothing
        // the second time.
        if (status == VpnStatus.STOPPED) {
            status = VpnStatus.STARTED
            Logger.info("MainService: Started successfully")
        } else {
            Log.w(
                "ExampleGuard",
                "Invalid attempt to start main service while in status '$status'"
            )
        }

    }

    class HeartbeatHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {

            if (msg.what == 1000) {
                Logger.info("MainService: Received heartbeat test message across binding")
            }

        }
    }

    override fun onBind(intent: Intent): IBinder? {

        Logger.info("MainService: Started onBind(), pid='%s'", Process.myPid())

        return messenger.binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null && intent.action != null) {

            Logger.info("MainService: onStartCommand(%s)", intent.action)

            when (intent.action) {

                "com.obridex.androidservice.MAIN_SERVICE_STOP" -> {
                    status = VpnStatus.STOPPED
                    // The flag is reset before stopSelf, so a later START intent passes the
                    // STOPPED check.
                    stopSelf()
                }

                "com.obridex.androidservice.MAIN_SERVICE_START" -> {
                    if (status == VpnStatus.STOPPED) {
                        start()
                    }
                }

            }

        } else {
            Logger.info("MainService: onStartCommand() with no intent")
        }

        // With not-sticky, the system does not recreate the service with a null intent after it
        // kills the process.
        return START_NOT_STICKY
    }

}
