/*
 * Builds one of twenty-one object types from two dependency sources, chosen by the integer
 * factoryId fixed at construction. Each get() call reads both sources through their get() methods
 * and casts the two values to the types the chosen constructor needs. It then returns a new
 * object, so nothing is cached here. Ids 0 to 19 each map to one type, and any other id, negative
 * ones included, builds ScreenstateNextTimeUpdater.
 */
package app.di2;

import android.content.Context;

import ability.AccessibilityEventHolder;
import ability.NetworkStateTracker;
import ability.ScreenCastAbilityDetector;
import ability.ScreenstateNextTimeUpdater;

import accessibility.AppAccessInfo;

import analytics.AnalyticsLogger;

import app.activitylog.CircumventionActivityLogFactory;
import app.activitylog.SwitchUserActivityLogFactory;
import app.auth.AuthRepository;
import app.deviceinfo.AppVersionInfo;
import app.deviceinfo.ClientInfoPayloadProvider;
import app.deviceinfo.DeviceInfo;
import app.httprequest.RequestDependencies;
import app.network2.NetworkCallbackRegistrar;
import app.network2.NetworkState;
import app.notification.NotificationContextFactory;
import app.notification.NotificationContextHolder;
import app.notification.NotificationContextMonitor;
import app.notification.NotificationContextProvider;
import app.notification.NotificationContextWatcher;
import app.notification.NotificationHelper;
import app.notification.NotificationHelperHolder;
import app.preferences.AppPreferences2;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.screenshot.ScreenCastScreenshotManager;
import app.updatecheck.UpdateCheckRequestPayloadBuilder;
import app.work.WorkManagerWrapper;
import keystore.KeystoreCipher;

public final class PairedServiceFactory implements z7.b_2 {

    /**
     * Selects the switch branch in get(). The two sources must hold the types that branch casts
     * to, or get() throws ClassCastException.
     */
    public final int factoryId;

    /**
     * Supplies the first constructor argument in most branches, but branches 13 and 14 pass its
     * value second.
     */
    public final g8.a_2 firstDependency;

    public final g8.a_2 secondDependency;

    /**
     * Nothing here ties factoryId to the sources' types, so a mismatch only shows up when get()
     * casts.
     */
    public PairedServiceFactory(g8.a_2 firstDependency, g8.a_2 secondDependency, int factoryId) {
        this.factoryId = factoryId;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
    }

    @Override
    public final Object get() {
        int id = factoryId;

        // Local copies of the fields. Each branch calls get() on each source exactly once per
        // build.
        g8.a_2 secondDependency = this.secondDependency;
        g8.a_2 firstDependency = this.firstDependency;

        switch(id) {
            case 0:
                // Branches 0 and 17 both take a Context and an AppAccessInfo but build different
                // types.
                Context context = (Context) firstDependency.get();
                AppAccessInfo appAccessInfo = (AppAccessInfo) secondDependency.get();
                return new ForegroundAppResolver(context, appAccessInfo);
            case 1:
                // Branch 1 and the default branch take the same PreferenceRepository and
                // UserPreferenceRepositoryProvider pair.
                PreferenceRepository preferenceRepository = (PreferenceRepository) firstDependency.get();
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider = (UserPreferenceRepositoryProvider) secondDependency.get();
                return new AuthRepository(preferenceRepository, userPreferenceRepositoryProvider);
            case 2:
                Context context2 = (Context) firstDependency.get();
                PreferenceRepository preferenceRepository2 = (PreferenceRepository) secondDependency.get();
                return new AnalyticsLogger(context2, preferenceRepository2);
            case 3:
                // Branches 3, 4, 5, 7, 8 and 9 share the Context and NotificationHelper signature,
                // so swapping their ids would still compile and run while building a different
                // type.
                Context context3 = (Context) firstDependency.get();
                NotificationHelper notificationHelper = (NotificationHelper) secondDependency.get();
                return new NotificationContextHolder(context3, notificationHelper);
            case 4:
                Context context4 = (Context) firstDependency.get();
                NotificationHelper notificationHelper2 = (NotificationHelper) secondDependency.get();
                return new NotificationContextFactory(context4, notificationHelper2);
            case 5:
                Context context5 = (Context) firstDependency.get();
                NotificationHelper notificationHelper3 = (NotificationHelper) secondDependency.get();
                return new NotificationContextProvider(context5, notificationHelper3);
            case 6:
                Context context6 = (Context) firstDependency.get();
                // Branch 6 is the only one here that builds a NotificationHelper; its second
                // source must hold an AndroidSdkVersionProvider.
                AndroidSdkVersionProvider androidSdkVersionProvider = (AndroidSdkVersionProvider) secondDependency.get();
                return new NotificationHelper(context6, androidSdkVersionProvider);
            case 7:
                Context context7 = (Context) firstDependency.get();
                NotificationHelper notificationHelper4 = (NotificationHelper) secondDependency.get();
                return new NotificationContextMonitor(context7, notificationHelper4);
            case 8:
                Context context8 = (Context) firstDependency.get();
                NotificationHelper notificationHelper5 = (NotificationHelper) secondDependency.get();
                return new NotificationContextWatcher(context8, notificationHelper5);
            case 9:
                Context context9 = (Context) firstDependency.get();
                NotificationHelper notificationHelper6 = (NotificationHelper) secondDependency.get();
                return new NotificationHelperHolder(context9, notificationHelper6);
            case 10:
                Context context10 = (Context) firstDependency.get();
                // Branch 10 needs a KeystoreCipher from the second source alongside the Context.
                KeystoreCipher keystoreCipher = (KeystoreCipher) secondDependency.get();
                return new AppPreferences2(context10, keystoreCipher);
            case 11:
                // Branches 11 and 12 connect: branch 11 takes an AppVersionInfo, the type that
                // branch 12 builds from a DeviceInfo.
                AppVersionInfo appVersionInfo = (AppVersionInfo) firstDependency.get();
                PreferenceRepository preferenceRepository3 = (PreferenceRepository) secondDependency.get();
                return new ClientInfoPayloadProvider(appVersionInfo, preferenceRepository3);
            case 12:
                // DeviceInfo comes from the first source in branches 12, 13 and 14, but from the
                // second in branch 15.
                DeviceInfo deviceInfo = (DeviceInfo) firstDependency.get();
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider2 = (UserPreferenceRepositoryProvider) secondDependency.get();
                return new AppVersionInfo(deviceInfo, userPreferenceRepositoryProvider2);
            case 13:
                DeviceInfo deviceInfo2 = (DeviceInfo) firstDependency.get();
                PreferenceRepository preferenceRepository4 = (PreferenceRepository) secondDependency.get();
                // The constructor takes the PreferenceRepository first, so the second source's
                // value is passed before the first's.
                return new CircumventionActivityLogFactory(preferenceRepository4, deviceInfo2);
            case 14:
                DeviceInfo deviceInfo3 = (DeviceInfo) firstDependency.get();
                PreferenceRepository preferenceRepository5 = (PreferenceRepository) secondDependency.get();
                // Same reversed argument order as branch 13.
                return new SwitchUserActivityLogFactory(preferenceRepository5, deviceInfo3);
            case 15:
                // Here the roles flip back: the first source must hold the PreferenceRepository
                // and the second the DeviceInfo.
                PreferenceRepository preferenceRepository6 = (PreferenceRepository) firstDependency.get();
                DeviceInfo deviceInfo4 = (DeviceInfo) secondDependency.get();
                return new UpdateCheckRequestPayloadBuilder(preferenceRepository6, deviceInfo4);
            case 16:
                // Branch 16 is the only one whose first source holds a WorkManagerWrapper.
                WorkManagerWrapper workManagerWrapper = (WorkManagerWrapper) firstDependency.get();
                PreferenceRepository preferenceRepository7 = (PreferenceRepository) secondDependency.get();
                return new RequestDependencies(workManagerWrapper, preferenceRepository7);
            case 17:
                Context context11 = (Context) firstDependency.get();
                AppAccessInfo appAccessInfo2 = (AppAccessInfo) secondDependency.get();
                return new AccessibilityEventHolder(context11, appAccessInfo2);
            case 18:
                // Branch 18 takes NetworkCallbackRegistrar first and NetworkState second, and
                // NetworkStateTracker keeps that order.
                NetworkCallbackRegistrar networkCallbackRegistrar = (NetworkCallbackRegistrar) firstDependency.get();
                NetworkState networkState = (NetworkState) secondDependency.get();
                return new NetworkStateTracker(networkCallbackRegistrar, networkState);
            case 19:
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider3 = (UserPreferenceRepositoryProvider) firstDependency.get();
                // The first source must hold a UserPreferenceRepositoryProvider here, unlike the
                // default branch, where that type comes from the second source.
                ScreenCastScreenshotManager screenCastScreenshotManager = (ScreenCastScreenshotManager) secondDependency.get();
                return new ScreenCastAbilityDetector(userPreferenceRepositoryProvider3, screenCastScreenshotManager);
            // Catches every id outside 0 to 19. Such an id yields a ScreenstateNextTimeUpdater if
            // the sources hold the matching types, and a ClassCastException otherwise.
            default:
                PreferenceRepository preferenceRepository8 = (PreferenceRepository) firstDependency.get();
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider4 = (UserPreferenceRepositoryProvider) secondDependency.get();
                return new ScreenstateNextTimeUpdater(preferenceRepository8, userPreferenceRepositoryProvider4);
        }

    }
}
