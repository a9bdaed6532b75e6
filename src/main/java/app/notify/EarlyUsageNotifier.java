package app.notify;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.notification.NotificationContextProvider;

import app.preferences.UserPreferenceRepositoryProvider;

import t8.j_2;

/**
 * Holds the dependencies for the early-usage survey notification. Each argument is passed to j_2.e
 * with a label before it is stored. The labels follow field names, for example analyticsProxy for
 * analyticsLogger.
 */
public final class EarlyUsageNotifier {
    public final NotificationContextProvider earlyUsageSurveyNotification;

    public final UserPreferenceRepositoryProvider userPreferences;
    public final Context context;
    public final AnalyticsLogger analyticsProxy;

    public EarlyUsageNotifier(Context context, UserPreferenceRepositoryProvider userPreferenceRepositoryProvider, AnalyticsLogger analyticsLogger, NotificationContextProvider earlyUsageSurveyNotification) {
        j_2.e("context", context);
        j_2.e("userPreferenceRepositoryProvider", userPreferenceRepositoryProvider);
        j_2.e("analyticsProxy", analyticsLogger);
        j_2.e("earlyUsageSurveyNotification", earlyUsageSurveyNotification);
        this.context = context;
        this.userPreferences = userPreferenceRepositoryProvider;
        this.analyticsProxy = analyticsLogger;
        this.earlyUsageSurveyNotification = earlyUsageSurveyNotification;
    }
}
