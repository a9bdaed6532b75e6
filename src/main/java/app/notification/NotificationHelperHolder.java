package app.notification;

import android.content.Context;

import t8.Intrinsics;

public final class NotificationHelperHolder {
    public final NotificationHelper notificationHelper;

    public NotificationHelperHolder(Context context, NotificationHelper notificationHelper) {
        Intrinsics.e("context", context);
        Intrinsics.e("notificationHelper", notificationHelper);
        this.notificationHelper = notificationHelper;
    }
}
