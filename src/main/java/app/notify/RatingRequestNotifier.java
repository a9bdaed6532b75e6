package app.notify;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.notification.NotificationContextMonitor;

import app.preferences.UserPreferenceRepositoryProvider;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the dependencies for the rating-request notification. Each argument is checked for null
 * with a label before it is stored. The labels follow field names, for example analyticsProxy for
 * analyticsLogger.
 */
public final class RatingRequestNotifier {
    public final Context context;
    public final UserPreferenceRepositoryProvider userPreferences;
    public final AnalyticsLogger analyticsProxy;
    public final NotificationContextMonitor ratingRequestNotification;

    @Inject
    public RatingRequestNotifier(Context context, UserPreferenceRepositoryProvider userPreferenceRepositoryProvider, AnalyticsLogger analyticsLogger, NotificationContextMonitor ratingRequestNotification) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(userPreferenceRepositoryProvider, "userPreferenceRepositoryProvider");
        Intrinsics.checkNotNullParameter(analyticsLogger, "analyticsProxy");
        Intrinsics.checkNotNullParameter(ratingRequestNotification, "ratingRequestNotification");
        this.context = context;
        this.userPreferences = userPreferenceRepositoryProvider;
        this.analyticsProxy = analyticsLogger;
        this.ratingRequestNotification = ratingRequestNotification;
    }
}
