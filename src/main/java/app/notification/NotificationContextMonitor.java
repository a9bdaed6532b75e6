package app.notification;

import android.content.Context;

import t8.Intrinsics;

public final class NotificationContextMonitor {
    public final Context context;
    public final NotificationHelper notificationHelper;

    public NotificationContextMonitor(Context context, NotificationHelper notificationHelper) {
        Intrinsics.e("context", context);
        Intrinsics.e("notificationHelper", notificationHelper);
        this.context = context;
        this.notificationHelper = notificationHelper;
    }
}
