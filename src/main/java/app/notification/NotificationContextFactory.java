package app.notification;

import android.content.Context;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the context and notification helper it is given; both fields are final and set only here.
 */
public final class NotificationContextFactory {
    public final Context context;
    public final NotificationHelper notificationHelper;

    @Inject
    public NotificationContextFactory(Context context, NotificationHelper notificationHelper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationHelper, "notificationHelper");
        this.context = context;
        this.notificationHelper = notificationHelper;
    }
}
