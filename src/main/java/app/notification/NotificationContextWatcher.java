package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * The signed-out notification (id 7): the stored credentials no longer sign in. It stays until a
 * sign-in succeeds, where id 7 is cancelled.
 */
public final class NotificationContextWatcher {
    public static final int NOTIFICATION_ID = 7;

    public final Context context;
    public final NotificationHelper notificationHelper;

    @Inject
    public NotificationContextWatcher(Context context, NotificationHelper notificationHelper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationHelper, "notificationHelper");
        this.context = context;
        this.notificationHelper = notificationHelper;
    }

    /** Posts the signed-out alert; a tap opens the sign-in screen. */
    public final void show() {
        Intent signIn = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, signIn, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "ce_alert_with_badge_01")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.signed_out_notification_title))
                .setContentText(context.getString(R.string.signed_out_notification_text))
                .setContentIntent(contentIntent)
                .build();
        notificationHelper.show2(NOTIFICATION_ID, notification);
    }
}
