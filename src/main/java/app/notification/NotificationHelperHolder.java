package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.obridex.androidservice.R;
import com.obridex.androidservice.base.notification.response.CancelNotificationReceiver;
import com.obridex.androidservice.base.notification.response.UpdateAvailableResponseActivity;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * The update-available notification (id 13): a tap is answered in UpdateAvailableResponseActivity,
 * "Later" only dismisses it through CancelNotificationReceiver.
 */
public final class NotificationHelperHolder {
    public static final int NOTIFICATION_ID = 13;
    public final Context context;
    public final NotificationHelper notificationHelper;

    @Inject
    public NotificationHelperHolder(Context context, NotificationHelper notificationHelper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationHelper, "notificationHelper");
        this.context = context;
        this.notificationHelper = notificationHelper;
    }

    public final void show() {
        Intent open = new Intent(context, UpdateAvailableResponseActivity.class)
                .putExtra("updateAvailableResponse", "ce_update_available_notification")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_IMMUTABLE);
        Intent later = new Intent(context, CancelNotificationReceiver.class)
                .setAction("com.obridex.androidservice.notification.ACTION_CANCEL")
                .putExtra("notificationId", NOTIFICATION_ID);
        PendingIntent laterIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, later, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "ce_alert_with_badge_01")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.update_available_notification_title))
                .setContentText(context.getString(R.string.update_available_notification_text))
                .setContentIntent(contentIntent)
                .addAction(0, context.getString(R.string.update_available_later_button), laterIntent)
                .build();
        notificationHelper.show2(NOTIFICATION_ID, notification);
    }
}
