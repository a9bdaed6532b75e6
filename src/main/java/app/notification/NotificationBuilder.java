package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;

import java.util.Arrays;

import app.di2.AndroidSdkVersionProvider;
import app.monitor.MonitorState;
import app.preferences.PreferenceRepository;
import t8.Intrinsics;
import u.m_2;
import z0.c_2;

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

    public NotificationBuilder(Context context, NotificationHelper notificationHelper, MonitorState appMonitorState, PreferenceRepository preferenceRepository, AndroidSdkVersionProvider androidSdkVersionProvider) {
        Intrinsics.e("context", context);
        Intrinsics.e("notificationHelper", notificationHelper);
        Intrinsics.e("appMonitorState", appMonitorState);
        Intrinsics.e("preferenceRepository", preferenceRepository);
        Intrinsics.e("androidSdkVersionProvider", androidSdkVersionProvider);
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
            mainPhase = monitorState.loopDelayContinuation;
        }
        // A phase that has not been set yet is shown as setup required.
        if (mainPhase == null) {
            mainPhase = MonitorState.MonitorPhase.SETUP_REQUIRED;
        }
        NotificationText notificationText;
        switch (mainPhase) {
            case SETUP_REQUIRED: {
                String title = context.getString(R.string.setup_required_notification_title);
                Intrinsics.d("context.getString(SETUP_REQUIRED_TITLE_ID)", title);
                String text = context.getString(R.string.setup_required_notification_text);
                Intrinsics.d("context.getString(SETUP_REQUIRED_TEXT_ID)", text);
                notificationText = new NotificationText(title, text);
                break;
            }
            case ACTION_REQUIRED: {
                String title = context.getString(R.string.action_required_notification_title);
                Intrinsics.d("context.getString(ACTION_REQUIRED_TITLE_ID)", title);
                String text = context.getString(R.string.action_required_notification_text);
                Intrinsics.d("context.getString(ACTION_REQUIRED_TEXT_ID)", text);
                notificationText = new NotificationText(title, text);
                break;
            }
            case MONITORING: {
                String username = this.preferenceRepository.getUsername();
                String text;
                // An empty username falls back to the text without a name. Otherwise the name is
                // formatted in with the default locale.
                if (username.length() == 0) {
                    text = context.getString(R.string.activity_notification_text);
                    Intrinsics.d("{\n            // This ma\u2026ERNAME_TEXT_ID)\n        }", text);
                } else {
                    String format = context.getString(R.string.activity_notification_username_text);
                    Intrinsics.d("context.getString(MONITO\u2026VE_WITH_USERNAME_TEXT_ID)", format);
                    Object[] formatArgs = {username};
                    text = String.format(format, Arrays.copyOf(formatArgs, 1));
                    Intrinsics.d("format(format, *args)", text);
                }
                String title = context.getString(R.string.app_name);
                Intrinsics.d("context.getString(MONITORING_ACTIVE_TITLE_ID)", title);
                notificationText = new NotificationText(title, text);
                break;
            }
            default:
                // Reached only by a phase with no case above, so adding a phase without a case
                // makes every build throw.
                throw new c_2();
        }
        m_2 builder = new m_2(context, "ce_status_02");
        String str = notificationText.title;
        Notification notification = builder.r;
        builder.e(str);
        builder.d(notificationText.message);
        notification.icon = R.drawable.ic_notification;
        // The timestamp is taken at each build, so rebuilding moves the shown time forward.
        notification.when = System.currentTimeMillis();
        builder.f(2, true);
        builder.g = activity;
        Notification builtNotification = builder.b();
        Intrinsics.d("Builder(context, PERSIST\u2026ent)\n            .build()", builtNotification);
        // This assignment replaces every flag the build set. 6 is FLAG_ONGOING_EVENT (2) plus
        // FLAG_INSISTENT (4).
        builtNotification.flags = 6;
        return builtNotification;
    }
}
