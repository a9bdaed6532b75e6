package app.notification;

import android.content.Context;

import t8.Intrinsics;

public final class NotificationContextWatcher {
    public final Context context;
    public final NotificationHelper notificationHelper;

    public NotificationContextWatcher(Context context, NotificationHelper notificationHelper) {
        Intrinsics.e("context", context);
        Intrinsics.e("notificationHelper", notificationHelper);
        this.context = context;
        this.notificationHelper = notificationHelper;
    }
}
