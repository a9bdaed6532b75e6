package app.notify;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.notification.NotificationContextProvider;

import app.preferences.UserPreferenceRepositoryProvider;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the dependencies for the early-usage survey notification. Each argument is checked for null
 * with a label before it is stored. The labels follow field names, for example analyticsProxy for
 * analyticsLogger.
 */
public final class EarlyUsageNotifier {
    public final NotificationContextProvider earlyUsageSurveyNotification;

    public final UserPreferenceRepositoryProvider userPreferences;
    public final Context context;
    public final AnalyticsLogger analyticsProxy;

    @Inject
    public EarlyUsageNotifier(Context context, UserPreferenceRepositoryProvider userPreferenceRepositoryProvider, AnalyticsLogger analyticsLogger, NotificationContextProvider earlyUsageSurveyNotification) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(userPreferenceRepositoryProvider, "userPreferenceRepositoryProvider");
        Intrinsics.checkNotNullParameter(analyticsLogger, "analyticsProxy");
        Intrinsics.checkNotNullParameter(earlyUsageSurveyNotification, "earlyUsageSurveyNotification");
        this.context = context;
        this.userPreferences = userPreferenceRepositoryProvider;
        this.analyticsProxy = analyticsLogger;
        this.earlyUsageSurveyNotification = earlyUsageSurveyNotification;
    }
}
