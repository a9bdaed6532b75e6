/*
 * Tests when SurveyAndRatingNotifier posts the early usage survey (notification 9) and the rating
 * request (notification 10), and what answering them stores. Each test sets timestamps through the
 * preference repository and the signed-in user's preferences, then calls maybeShowNotification and
 * reads what Robolectric's notification manager holds. Answers go through the notification's own
 * action intents, which relaunch UserSurveyResponseActivity. The notifier is built from the
 * dependencies of the notifiers that activity was injected with, so only the AppStatus can differ
 * between tests.
 */
package ability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.monitor.AppStatus;
import app.notify.EarlyUsageNotifier;
import app.notify.RatingRequestNotifier;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferences;
import app.timestamp.Timestamp;

import com.obridex.androidservice.CEApplication;
import com.obridex.androidservice.base.notification.response.UserSurveyResponseActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = CEApplication.class)
public class SurveyAndRatingNotifierTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private CEApplication app;
    private PreferenceRepository prefs;
    private UserPreferences user;
    private EarlyUsageNotifier early;
    private RatingRequestNotifier rating;
    private SurveyAndRatingNotifier notifier;
    private ShadowNotificationManager notifications;

    /**
     * Runs once for the class, before any setUp, so the key store is in place before the app
     * component is used.
     */
    @BeforeClass
    public static void installKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Before
    public void setUp() {
        app = (CEApplication) RuntimeEnvironment.getApplication();
        prefs = CEApplication.instance.getAppComponent().getPreferenceRepository();
        // The user is set before the screen is built, so the user preferences read below belong to
        // this user.
        prefs.setUser("alice@example.com");
        // The response screen, injected by the app's component, hands over the notifiers it shares.
        UserSurveyResponseActivity screen = Robolectric.buildActivity(UserSurveyResponseActivity.class).create().get();
        early = screen.earlyUsageNotificationResponseHandler;
        rating = screen.ratingRequestNotificationResponseHandler;
        user = early.userPreferences.getUserPreferenceRepository();
        notifier = notifierWith(new AppStatus());
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    /**
     * Reuses every dependency of the injected notifiers except AppStatus, which a test can pass in
     * with its own reset time.
     */
    private SurveyAndRatingNotifier notifierWith(AppStatus status) {
        return new SurveyAndRatingNotifier(prefs, early.userPreferences, status, early.analyticsProxy,
                early.earlyUsageSurveyNotification, rating.ratingRequestNotification);
    }

    /**
     * The int days widens to long when multiplied by DAY, so large spans don't overflow;
     * daysAgo(4) is the current time minus 345,600,000 ms.
     */
    private Timestamp daysAgo(int days) {
        return prefs.currentTimestamp().plusMillis(-days * DAY);
    }

    /** Answers through the notification's action, as a tap on it would. */
    private void answer(Notification notification, int action) {
        // The saved intent is the one the action's PendingIntent wraps; action 0 gives the
        // positive answer and action 1 the negative one in these tests.
        Intent intent = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        Robolectric.buildActivity(UserSurveyResponseActivity.class, intent).create();
    }

    @Test
    public void theEarlyUsageSurveyComesThreeDaysAfterInstallAndStoresTheAnswer() {
        // Per the test name the survey is due three days after install: two days gives no
        // notification, four days gives one.
        prefs.setFirstInstallMillis(daysAgo(2));
        notifier.maybeShowNotification();
        assertNull(notifications.getNotification(9));

        prefs.setFirstInstallMillis(daysAgo(4));
        notifier.maybeShowNotification();
        Notification survey = notifications.getNotification(9);
        assertEquals("ce_alert_03", survey.getChannelId());

        // A positive answer stores the positive response, shows a thank-you toast and removes
        // notification 9.
        answer(survey, 0);
        assertEquals("ce_positive_early_usage_survey", user.getString("earlyUsageNotificationResponse"));
        assertEquals("Thanks for letting us know!", ShadowToast.getTextOfLatestToast());
        assertNull(notifications.getNotification(9));
    }

    @Test
    public void theRatingRequestOpensThisAppsPlayListing() {
        // The rating request needs an install 30 days back and an early usage survey shown 8 days
        // back; both are set directly, with no survey answer stored.
        prefs.setFirstInstallMillis(daysAgo(30));
        user.setTimestamp("showedEarlyUsageNotificationTimeMillis", daysAgo(8));
        notifier.maybeShowNotification();
        Notification rating = notifications.getNotification(10);
        assertEquals("ce_alert_03", rating.getChannelId());

        // The positive answer starts an activity for this app's Play store listing and removes
        // notification 10.
        answer(rating, 0);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.obridex.androidservice", market.getDataString());
        assertEquals("ce_positive_ratings_request", user.getString("ratingRequestNotificationResponse"));
        assertNull(notifications.getNotification(10));
    }

    @Test
    public void aNegativeEarlyAnswerMeansNoRatingRequest() {
        prefs.setFirstInstallMillis(daysAgo(30));
        notifier.maybeShowNotification();
        // Answers the survey with its negative action 1.
        answer(notifications.getNotification(9), 1);
        assertEquals("ce_negative_early_usage_survey", user.getString("earlyUsageNotificationResponse"));

        // The same timing that brings a rating request in the test above gives none here, so the
        // negative early answer alone keeps it away.
        user.setTimestamp("showedEarlyUsageNotificationTimeMillis", daysAgo(8));
        notifier.maybeShowNotification();
        assertNull(notifications.getNotification(10));
    }

    @Test
    public void theSurveyWaitsAgainAfterADeveloperReset() {
        prefs.setFirstInstallMillis(daysAgo(30));
        AppStatus status = new AppStatus();
        // Although the install was 30 days back, a reset one day back shows no survey, so the wait
        // is measured from the reset.
        status.lastResetTime = daysAgo(1);
        notifierWith(status).maybeShowNotification();
        assertNull(notifications.getNotification(9));
    }
}
