/*
 * Receives the notification cancel broadcast and dismisses the notification whose id it carries.
 * The `NotificationHelper` comes from the application's dependency component when the receiver is
 * built.
 */
package com.obridex.androidservice.base.notification.response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obridex.androidservice.CEApplication;

import javax.inject.Inject;

import app.notification.NotificationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class CancelNotificationReceiver extends BroadcastReceiver {
    @Inject
    public NotificationHelper notificationHelper;

    /**
     * Injection happens in the constructor, so `CEApplication.instance` must already be set when
     * Android creates the receiver. Otherwise construction throws and no broadcast is handled.
     */
    public CancelNotificationReceiver() {
        CEApplication cEApplication = CEApplication.instance;
        if (cEApplication != null) {
            cEApplication.getAppComponent().inject(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context or any other action returns early, so unrelated intents sharing this
        // receiver are ignored.
        if (context == null) {
            return;
        }
        if (!Intrinsics.areEqual("com.obridex.androidservice.notification.ACTION_CANCEL", intent != null ? intent.getAction() : null)) {
            return;
        }
        // A missing extra reads as 0. Only positive ids are cancelled: 5 cancels notification 5,
        // while 0 or -1 do nothing.
        int intExtra = intent.getIntExtra("notificationId", 0);
        if (intExtra > 0) {
            NotificationHelper notificationHelper = this.notificationHelper;
            // The helper is null only if injection skipped this field; that throws instead of
            // silently ignoring the cancel.
            if (notificationHelper != null) {
                notificationHelper.cancelNotification(intExtra);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("notificationHelper");
                throw null;
            }
        }
    }
}
