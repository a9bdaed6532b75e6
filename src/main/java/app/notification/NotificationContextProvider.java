package app.notification;

import android.content.Context;

import t8.Intrinsics;

/**
 * Keeps the context and notification helper it is given; both fields are final and set only here.
 */
public final class NotificationContextProvider {
    public final Context context;
    public final NotificationHelper notificationHelper;

    public NotificationContextProvider(Context context, NotificationHelper notificationHelper) {
        Intrinsics.e("context", context);
        Intrinsics.e("notificationHelper", notificationHelper);
        this.context = context;
        this.notificationHelper = notificationHelper;
    }
}
