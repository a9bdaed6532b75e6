package app.notify;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.notification.NotificationContextMonitor;

import app.preferences.UserPreferenceRepositoryProvider;

import t8.j_2;

/**
 * Holds the dependencies for the rating-request notification. Each argument is passed to j_2.e
 * with a label before it is stored. The labels follow field names, for example analyticsProxy for
 * analyticsLogger.
 */
public final class RatingRequestNotifier {
    public final Context context;
    public final UserPreferenceRepositoryProvider userPreferences;
    public final AnalyticsLogger analyticsProxy;
    public final NotificationContextMonitor ratingRequestNotification;

    public RatingRequestNotifier(Context context, UserPreferenceRepositoryProvider userPreferenceRepositoryProvider, AnalyticsLogger analyticsLogger, NotificationContextMonitor ratingRequestNotification) {
        j_2.e("context", context);
        j_2.e("userPreferenceRepositoryProvider", userPreferenceRepositoryProvider);
        j_2.e("analyticsProxy", analyticsLogger);
        j_2.e("ratingRequestNotification", ratingRequestNotification);
        this.context = context;
        this.userPreferences = userPreferenceRepositoryProvider;
        this.analyticsProxy = analyticsLogger;
        this.ratingRequestNotification = ratingRequestNotification;
    }
}
