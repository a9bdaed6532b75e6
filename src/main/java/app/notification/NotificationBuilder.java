package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;

import java.util.Arrays;

import javax.inject.Inject;

import app.di2.AndroidSdkVersionProvider;
import app.monitor.MonitorState;
import app.preferences.PreferenceRepository;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the persistent status notification, whose title and text follow the current monitor
 * phase.
 */
public final class NotificationBuilder {
    public final Context context;
    public final NotificationHelper notificationHelper;
    public final MonitorState appMonitorState;
    public final PreferenceRepository preferenceRepository;
    public final AndroidSdkVersionProvider sdkVersionProvider;

    @Inject
    public NotificationBuilder(Context context, NotificationHelper notificationHelper, MonitorState appMonitorState, PreferenceRepository preferenceRepository, AndroidSdkVersionProvider androidSdkVersionProvider) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationHelper, "notificationHelper");
        Intrinsics.checkNotNullParameter(appMonitorState, "appMonitorState");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(androidSdkVersionProvider, "androidSdkVersionProvider");
        this.context = context;
        this.notificationHelper = notificationHelper;
        this.appMonitorState = appMonitorState;
        this.preferenceRepository = preferenceRepository;
        this.sdkVersionProvider = androidSdkVersionProvider;
    }

    public final Notification buildNotification() {
        Context context = this.context;
        // Flag 67108864 is PendingIntent.FLAG_IMMUTABLE, which Android 12 and later require.
        // Request code 0 and a bare intent mean every build matches the same PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(context, 0, new Intent(context, (Class<?>) MainActivity.class), 67108864);
        MonitorState monitorState = this.appMonitorState;
        MonitorState.MonitorPhase mainPhase;
        // Read under the monitor state's lock so it sees the latest phase written under that lock.
        synchronized (monitorState) {
            mainPhase = monitorState.phase;
        }
        // A phase that has not been set yet is shown as setup required.
        if (mainPhase == null) {
            mainPhase = MonitorState.MonitorPhase.SETUP_REQUIRED;
        }
        NotificationText notificationText;
        switch (mainPhase) {
            case SETUP_REQUIRED: {
                String title = context.getString(R.string.setup_required_notification_title);
                Intrinsics.checkNotNullExpressionValue(title, "context.getString(SETUP_REQUIRED_TITLE_ID)");
                String text = context.getString(R.string.setup_required_notification_text);
                Intrinsics.checkNotNullExpressionValue(text, "context.getString(SETUP_REQUIRED_TEXT_ID)");
                notificationText = new NotificationText(title, text);
                break;
            }
            case ACTION_REQUIRED: {
                String title = context.getString(R.string.action_required_notification_title);
                Intrinsics.checkNotNullExpressionValue(title, "context.getString(ACTION_REQUIRED_TITLE_ID)");
                String text = context.getString(R.string.action_required_notification_text);
                Intrinsics.checkNotNullExpressionValue(text, "context.getString(ACTION_REQUIRED_TEXT_ID)");
                notificationText = new NotificationText(title, text);
                break;
            }
            case MONITORING: {
                String username = this.preferenceRepository.getUser();
                String text;
                // An empty username falls back to the text without a name. Otherwise the name is
                // formatted in with the default locale.
                if (username.length() == 0) {
                    text = context.getString(R.string.activity_notification_text);
                    Intrinsics.checkNotNullExpressionValue(text, "{\n            // This ma\u2026ERNAME_TEXT_ID)\n        }");
                } else {
                    String format = context.getString(R.string.activity_notification_username_text);
                    Intrinsics.checkNotNullExpressionValue(format, "context.getString(MONITO\u2026VE_WITH_USERNAME_TEXT_ID)");
                    Object[] formatArgs = {username};
                    text = String.format(format, Arrays.copyOf(formatArgs, 1));
                    Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                }
                String title = context.getString(R.string.app_name);
                Intrinsics.checkNotNullExpressionValue(title, "context.getString(MONITORING_ACTIVE_TITLE_ID)");
                notificationText = new NotificationText(title, text);
                break;
            }
            default:
                // Reached only by a phase with no case above, so adding a phase without a case
                // makes every build throw.
                throw new NoWhenBranchMatchedException();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ce_status_02");
        String str = notificationText.title;
        builder.setContentTitle(str);
        builder.setContentText(notificationText.message);
        builder.setSmallIcon(R.drawable.ic_notification);
        // The timestamp is taken at each build, so rebuilding moves the shown time forward.
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setContentIntent(activity);
        Notification builtNotification = builder.build();
        Intrinsics.checkNotNullExpressionValue(builtNotification, "Builder(context, PERSIST\u2026ent)\n            .build()");
        // This assignment replaces every flag the build set. 6 is FLAG_ONGOING_EVENT (2) plus
        // FLAG_INSISTENT (4).
        builtNotification.flags = 6;
        return builtNotification;
    }
}
