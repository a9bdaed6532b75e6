package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.obridex.androidservice.R;
import com.obridex.androidservice.base.notification.response.UserSurveyResponseActivity;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * The rating-request notification (id 10), answered in UserSurveyResponseActivity.
 */
public final class NotificationContextMonitor {
    public static final int NOTIFICATION_ID = 10;

    public final Context context;
    public final NotificationHelper notificationHelper;

    @Inject
    public NotificationContextMonitor(Context context, NotificationHelper notificationHelper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationHelper, "notificationHelper");
        this.context = context;
        this.notificationHelper = notificationHelper;
    }

    /** Posts the notification with its two answers; each opens UserSurveyResponseActivity. */
    public final void show() {
        Notification notification = new NotificationCompat.Builder(context, "ce_alert_03")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.rating_request_notification_title))
                .setContentText(context.getString(R.string.rating_request_notification_text))
                .addAction(0, context.getString(R.string.rating_request_positive_button), answer(1, "ce_positive_ratings_request"))
                .addAction(0, context.getString(R.string.rating_request_negative_button), answer(2, "ce_negative_ratings_request"))
                .build();
        notificationHelper.show2(NOTIFICATION_ID, notification);
    }

    /** Each answer gets its own request code, so the two PendingIntents keep their own extras. */
    private PendingIntent answer(int answerIndex, String response) {
        Intent intent = new Intent(context, UserSurveyResponseActivity.class)
                .putExtra("ratingRequestResponse", response)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, NOTIFICATION_ID * 10 + answerIndex, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
