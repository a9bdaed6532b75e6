/*
 * Builds one of thirty object types from a single dependency source, chosen by the integer
 * factoryId set at construction. Each get() call reads the source once, casts its value to the
 * type the chosen constructor takes and returns a new object, so repeated calls give distinct
 * instances. Ids 0 to 28 each select one type, and any other id builds SuggestionFactory.
 */
package app.di2;

import android.content.Context;

import api.RetryingRequestExecutor;
import api.UserAgentInterceptor;
import api.UserAgentProvider;

import app.auth.AuthSettingsRepository;
import app.coroutines.AppCoroutineScopeProvider;
import app.coroutines.CoroutineDispatcherProvider;
import app.credentials.AuthCredentialsProvider;
import app.deviceinfo.DeviceInfo;
import app.dialog.StyledAlertDialogBuilder;
import app.io.files.FileOperations;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.purchase.finalize.FinalizePurchaseScheduler;
import app.purchase.finalize.FinalizePurchaseUrlProvider;
import app.settings.retrieval.FilterUrlProvider;
import app.settings.retrieval.UserInfoUrlProvider;
import app.suggestion.SuggestionFactory;
import app.timesync.TimeUrlProvider;
import app.updatecheck.UpdateCheckUrlProvider;
import app.activitylog.ActivityLogUrlProvider;
import app.vpn.whitelist.VpnWhitelistRepository;
import app.work.WorkManagerWrapper;
import app.blocklist.GlobalUrlProvider;
import app.blocklist.UserUrlProvider;
import deviceregistration.DeviceRegistrationUrlProvider;
import filter.check.ExternalFilterStats;
import filter.check.UserPreferenceDohUrlProvider;
import g9.u_2;
import logging.CrashlyticsLogTree;
import logging.FileLoggingHelper;
import logging.NoOpLogTree;
import remoteconfig.ConfigUrlProvider;
import telemetry.TelemetryUrlProvider;
import com.obridex.androidservice.filter.BlockAllowListRepository;

public final class ServiceFactory implements z7.b_2 {

    /**
     * Picks the branch in get(). It must agree with the type the source holds, because the cast is
     * not checked until get() runs.
     */
    public final int factoryId;

    public final g8.a_2 dependencyProvider;

    /**
     * Arguments arrive as source then id, and nothing checks the id range here, so any int is
     * accepted.
     */
    public ServiceFactory(g8.a_2 dependencyProvider, int factoryId) {
        this.factoryId = factoryId;
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    public final Object get() {
        int id = factoryId;

        // Local copy of the field. Each branch calls get() on it exactly once per build.
        g8.a_2 dependencyProvider = this.dependencyProvider;
        switch(id) {
            case 0:
                // Branches 0, 1 and 24 take a Context and build SettingsPackageChecker,
                // KeyguardLockChecker and BlockAllowListRepository.
                Context context = (Context) dependencyProvider.get();
                // Each call creates a new SettingsPackageChecker, so its lazily resolved settings
                // package is looked up again for each instance.
                return new SettingsPackageChecker(context);
            case 1:
                Context context2 = (Context) dependencyProvider.get();
                return new KeyguardLockChecker(context2);
            case 2:
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider = (UserPreferenceRepositoryProvider) dependencyProvider.get();
                return new AuthCredentialsProvider(userPreferenceRepositoryProvider);
            case 3:
                // PreferenceRepository is the most common input: branches 3, 9 to 13, 17 to 23, 25
                // and 27 all cast to it.
                PreferenceRepository preferenceRepository = (PreferenceRepository) dependencyProvider.get();
                return new AuthSettingsRepository(preferenceRepository);
            case 4:
                CoroutineDispatcherProvider coroutineDispatcherProvider = (CoroutineDispatcherProvider) dependencyProvider.get();
                return new AppCoroutineScopeProvider(coroutineDispatcherProvider);
            case 5:
                // Branches 5 and 8 both take an AndroidSdkVersionProvider, the type
                // AndroidSdkVersionFactory produces.
                AndroidSdkVersionProvider androidSdkVersionProvider = (AndroidSdkVersionProvider) dependencyProvider.get();
                return new FileOperations(androidSdkVersionProvider);
            case 6:
                // Branches 6 and 7 take the same FileLoggingHelper type and build the two log
                // trees. Swapping their ids would compile and run yet build the other tree.
                FileLoggingHelper fileLoggingHelper = (FileLoggingHelper) dependencyProvider.get();
                return new NoOpLogTree(fileLoggingHelper);
            case 7:
                FileLoggingHelper fileLoggingHelper2 = (FileLoggingHelper) dependencyProvider.get();
                return new CrashlyticsLogTree(fileLoggingHelper2);
            case 8:
                AndroidSdkVersionProvider androidSdkVersionProvider2 = (AndroidSdkVersionProvider) dependencyProvider.get();
                return new StyledAlertDialogBuilder(androidSdkVersionProvider2);
            case 9:
                PreferenceRepository preferenceRepository2 = (PreferenceRepository) dependencyProvider.get();
                // The DeviceInfo built by branch 9 is the input type that branch 16 casts to.
                return new DeviceInfo(preferenceRepository2);
            case 10:
                PreferenceRepository preferenceRepository3 = (PreferenceRepository) dependencyProvider.get();
                return new ActivityLogUrlProvider(preferenceRepository3);
            case 11:
                PreferenceRepository preferenceRepository4 = (PreferenceRepository) dependencyProvider.get();
                // Branches 11 and 12 build the two app.blocklist URL providers, each of which
                // reads its test-API preference on every call rather than at construction.
                return new GlobalUrlProvider(preferenceRepository4);
            case 12:
                PreferenceRepository preferenceRepository5 = (PreferenceRepository) dependencyProvider.get();
                return new UserUrlProvider(preferenceRepository5);
            case 13:
                PreferenceRepository preferenceRepository6 = (PreferenceRepository) dependencyProvider.get();
                return new DeviceRegistrationUrlProvider(preferenceRepository6);
            case 14:
                // Branch 14's source value is cast to u_2 before being handed to
                // RetryingRequestExecutor.
                u_2 httpClient = (u_2) dependencyProvider.get();
                return new RetryingRequestExecutor(httpClient);
            case 15:
                // Branch 15 takes a UserAgentProvider, the type that branch 16 builds from a
                // DeviceInfo.
                UserAgentProvider userAgentProvider = (UserAgentProvider) dependencyProvider.get();
                return new UserAgentInterceptor(userAgentProvider);
            case 16:
                DeviceInfo deviceInfo = (DeviceInfo) dependencyProvider.get();
                return new UserAgentProvider(deviceInfo);
            case 17:
                PreferenceRepository preferenceRepository7 = (PreferenceRepository) dependencyProvider.get();
                return new ConfigUrlProvider(preferenceRepository7);
            case 18:
                PreferenceRepository preferenceRepository8 = (PreferenceRepository) dependencyProvider.get();
                return new TelemetryUrlProvider(preferenceRepository8);
            case 19:
                PreferenceRepository preferenceRepository9 = (PreferenceRepository) dependencyProvider.get();
                return new TimeUrlProvider(preferenceRepository9);
            case 20:
                PreferenceRepository preferenceRepository10 = (PreferenceRepository) dependencyProvider.get();
                return new UpdateCheckUrlProvider(preferenceRepository10);
            case 21:
                PreferenceRepository preferenceRepository11 = (PreferenceRepository) dependencyProvider.get();
                return new FilterUrlProvider(preferenceRepository11);
            case 22:
                PreferenceRepository preferenceRepository12 = (PreferenceRepository) dependencyProvider.get();
                return new UserInfoUrlProvider(preferenceRepository12);
            case 23:
                PreferenceRepository preferenceRepository13 = (PreferenceRepository) dependencyProvider.get();
                return new VpnWhitelistRepository(preferenceRepository13);
            case 24:
                Context context3 = (Context) dependencyProvider.get();
                return new BlockAllowListRepository(context3);
            case 25:
                PreferenceRepository preferenceRepository14 = (PreferenceRepository) dependencyProvider.get();
                // Branches 25 and 26 sit side by side but take different source types:
                // PreferenceRepository and UserPreferenceRepositoryProvider.
                return new ExternalFilterStats(preferenceRepository14);
            case 26:
                // Branches 2, 26 and the default branch take a UserPreferenceRepositoryProvider.
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider2 = (UserPreferenceRepositoryProvider) dependencyProvider.get();
                return new UserPreferenceDohUrlProvider(userPreferenceRepositoryProvider2);
            case 27:
                PreferenceRepository preferenceRepository15 = (PreferenceRepository) dependencyProvider.get();
                return new FinalizePurchaseUrlProvider(preferenceRepository15);
            case 28:
                // Branch 28 is the only one taking a WorkManagerWrapper.
                WorkManagerWrapper workManagerWrapper = (WorkManagerWrapper) dependencyProvider.get();
                return new FinalizePurchaseScheduler(workManagerWrapper);
            // Every id outside 0 to 28, negatives included, lands here. If the source holds
            // another type, the cast throws ClassCastException.
            default:
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider3 = (UserPreferenceRepositoryProvider) dependencyProvider.get();
                return new SuggestionFactory(userPreferenceRepositoryProvider3);
        }

    }

}
