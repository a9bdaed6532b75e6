package app.notification;

import android.content.Context;

import app.auth.AuthenticationCredentialsProvider;
import app.coroutines.AppCoroutineScopeProvider;
import app.coroutines.DefaultCoroutineDispatcherProvider;
import app.coroutines.IoCoroutineDispatcherProvider;
import app.di2.AndroidSdkVersionProvider;
import app.di2.ForegroundAppResolver;
import app.di2.SettingsPackageChecker;
import app.io.files.FileOperations;
import app.monitor.MainServiceRemoteBoundClient;
import app.monitor.MonitorState;
import app.pdl.PdlManager;
import app.pdl.cleaner.PdlFileCleaner;
import app.pdl.edi.FileCleanerDependencies;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.screenshot.ScreenCastScreenshotManager;
import app.screenshot.ScreenshotRepositories;
import app.status.MainStatusRepository;
import app.telemetry.TelemetryEndpointProvider;
import app.telemetry.TelemetryReporter;
import telemetry.TelemetryUploader;
import telemetry.TelemetryUrlProvider;
import app.timesync.ServerTimeCheck;
import app.timesync.TimeUrlProvider;
import app.updatecheck.UpdateCheckService;
import app.updatecheck.UpdateCheckUrlProvider;
import ability.IncognitoAppReporter;
import ability.PrivateDnsAbilityDetector;
import ability.PrivateDnsAbilityProcessor;
import ability.ReachabilityState;
import ability.RequestPrivateDnsToBeDisabled;
import ability.ScreenCastAbilityDetector;
import ability.ScreenCastAbilityProcessor;
import app.activitylog.ActivityLogUploadService;
import app.activitylog.ActivityLogUrlProvider;
import app.activitylog.CircumventionActivityLogFactory;
import api.RetryingRequestExecutor;
import g8.Provider;
import g9.u_2;
import z7.Factory;

/**
 * One factory class serves twelve bindings. caseIndex picks which object get() builds, and the
 * five providers supply that object's constructor arguments in order.
 */
public final class NotificationComponentFactory implements Factory {
    /**
     * Values 0 to 10 select a case below. Any other value, negatives included, falls to the
     * IncognitoAppReporter branch.
     */
    public final int caseIndex;
    /**
     * firstProvider always feeds the first constructor argument and fifthProvider the last,
     * whichever case is chosen.
     */
    public final Provider firstProvider;
    public final Provider secondProvider;
    public final Provider thirdProvider;
    public final Provider fourthProvider;
    public final Provider fifthProvider;

    /**
     * Builds a new object on every call and caches nothing here. In every case each provider's
     * get() runs exactly once, first to fifth.
     */
    @Override
    public final Object get() {
        // The locals run backwards: provider5 is firstProvider, and provider is fifthProvider.
        int i = this.caseIndex;
        Provider provider = this.fifthProvider;
        Provider provider2 = this.fourthProvider;
        Provider provider3 = this.thirdProvider;
        Provider provider4 = this.secondProvider;
        Provider provider5 = this.firstProvider;
        switch (i) {
            case 0:
                // The casts are checked only when get() runs, so a provider wired to the wrong
                // type fails here with ClassCastException, not at construction.
                Context context = (Context) provider5.get();
                NotificationHelper notificationHelper = (NotificationHelper) provider4.get();
                MonitorState monitorState = (MonitorState) provider3.get();
                PreferenceRepository preferenceRepository = (PreferenceRepository) provider2.get();
                AndroidSdkVersionProvider androidSdkVersionProvider = (AndroidSdkVersionProvider) provider.get();
                return new NotificationBuilder(context, notificationHelper, monitorState, preferenceRepository, androidSdkVersionProvider);
            // Cases 1 to 5 share one argument shape: preferences, the u_2 client, an endpoint
            // provider, the retrying executor and the SDK version provider.
            case 1:
                PreferenceRepository preferenceRepository2 = (PreferenceRepository) provider5.get();
                u_2 httpClient = (u_2) provider4.get();
                ActivityLogUrlProvider activityLogUrlProvider = (ActivityLogUrlProvider) provider3.get();
                RetryingRequestExecutor retryingRequestExecutor = (RetryingRequestExecutor) provider2.get();
                AndroidSdkVersionProvider androidSdkVersionProvider2 = (AndroidSdkVersionProvider) provider.get();
                return new ActivityLogUploadService(preferenceRepository2, httpClient, activityLogUrlProvider, retryingRequestExecutor, androidSdkVersionProvider2);
            case 2:
                PreferenceRepository preferenceRepository3 = (PreferenceRepository) provider5.get();
                u_2 httpClient2 = (u_2) provider4.get();
                TelemetryEndpointProvider telemetryEndpointProvider = (TelemetryEndpointProvider) provider3.get();
                RetryingRequestExecutor retryingRequestExecutor2 = (RetryingRequestExecutor) provider2.get();
                AndroidSdkVersionProvider androidSdkVersionProvider3 = (AndroidSdkVersionProvider) provider.get();
                return new TelemetryReporter(preferenceRepository3, httpClient2, telemetryEndpointProvider, retryingRequestExecutor2, androidSdkVersionProvider3);
            case 3:
                PreferenceRepository preferenceRepository4 = (PreferenceRepository) provider5.get();
                u_2 httpClient3 = (u_2) provider4.get();
                TelemetryUrlProvider telemetryUrlProvider = (TelemetryUrlProvider) provider3.get();
                RetryingRequestExecutor retryingRequestExecutor3 = (RetryingRequestExecutor) provider2.get();
                AndroidSdkVersionProvider androidSdkVersionProvider4 = (AndroidSdkVersionProvider) provider.get();
                return new TelemetryUploader(preferenceRepository4, httpClient3, telemetryUrlProvider, retryingRequestExecutor3, androidSdkVersionProvider4);
            case 4:
                PreferenceRepository preferenceRepository5 = (PreferenceRepository) provider5.get();
                u_2 httpClient4 = (u_2) provider4.get();
                TimeUrlProvider timeUrlProvider = (TimeUrlProvider) provider3.get();
                RetryingRequestExecutor retryingRequestExecutor4 = (RetryingRequestExecutor) provider2.get();
                AndroidSdkVersionProvider androidSdkVersionProvider5 = (AndroidSdkVersionProvider) provider.get();
                return new ServerTimeCheck(preferenceRepository5, httpClient4, timeUrlProvider, retryingRequestExecutor4, androidSdkVersionProvider5);
            case 5:
                PreferenceRepository preferenceRepository6 = (PreferenceRepository) provider5.get();
                u_2 httpClient5 = (u_2) provider4.get();
                UpdateCheckUrlProvider updateCheckUrlProvider = (UpdateCheckUrlProvider) provider3.get();
                RetryingRequestExecutor retryingRequestExecutor5 = (RetryingRequestExecutor) provider2.get();
                AndroidSdkVersionProvider androidSdkVersionProvider6 = (AndroidSdkVersionProvider) provider.get();
                return new UpdateCheckService(preferenceRepository6, httpClient5, updateCheckUrlProvider, retryingRequestExecutor5, androidSdkVersionProvider6);
            // Cases 6 and 7 take a coroutine scope provider and a dispatcher provider. The I/O
            // dispatcher goes to the file cleaner, and the default dispatcher goes to the
            // screenshot repositories.
            case 6:
                FileCleanerDependencies fileCleanerDependencies = (FileCleanerDependencies) provider5.get();
                AppCoroutineScopeProvider appCoroutineScopeProvider = (AppCoroutineScopeProvider) provider4.get();
                IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider = (IoCoroutineDispatcherProvider) provider3.get();
                PdlManager pdlManager = (PdlManager) provider2.get();
                FileOperations fileOperations = (FileOperations) provider.get();
                return new PdlFileCleaner(fileCleanerDependencies, appCoroutineScopeProvider, ioCoroutineDispatcherProvider, pdlManager, fileOperations);
            case 7:
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider = (UserPreferenceRepositoryProvider) provider5.get();
                PreferenceRepository preferenceRepository7 = (PreferenceRepository) provider4.get();
                AppCoroutineScopeProvider appCoroutineScopeProvider2 = (AppCoroutineScopeProvider) provider3.get();
                DefaultCoroutineDispatcherProvider defaultCoroutineDispatcherProvider = (DefaultCoroutineDispatcherProvider) provider2.get();
                MainStatusRepository mainStatusRepository = (MainStatusRepository) provider.get();
                return new ScreenshotRepositories(userPreferenceRepositoryProvider, preferenceRepository7, appCoroutineScopeProvider2, defaultCoroutineDispatcherProvider, mainStatusRepository);
            // Here the first provider must yield a NotificationBuilder, the type case 0 builds.
            case 8:
                NotificationBuilder notificationBuilder = (NotificationBuilder) provider5.get();
                PreferenceRepository preferenceRepository8 = (PreferenceRepository) provider4.get();
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider2 = (UserPreferenceRepositoryProvider) provider3.get();
                MonitorState monitorState2 = (MonitorState) provider2.get();
                NotificationHelper notificationHelper2 = (NotificationHelper) provider.get();
                return new ReachabilityState(notificationBuilder, preferenceRepository8, userPreferenceRepositoryProvider2, monitorState2, notificationHelper2);
            case 9:
                PrivateDnsAbilityDetector privateDnsAbilityDetector = (PrivateDnsAbilityDetector) provider5.get();
                RequestPrivateDnsToBeDisabled requestPrivateDnsToBeDisabled = (RequestPrivateDnsToBeDisabled) provider4.get();
                ForegroundAppResolver foregroundAppResolver = (ForegroundAppResolver) provider3.get();
                SettingsPackageChecker settingsPackageChecker = (SettingsPackageChecker) provider2.get();
                PreferenceRepository preferenceRepository9 = (PreferenceRepository) provider.get();
                return new PrivateDnsAbilityProcessor(privateDnsAbilityDetector, requestPrivateDnsToBeDisabled, foregroundAppResolver, settingsPackageChecker, preferenceRepository9);
            case 10:
                ScreenCastAbilityDetector screenCastAbilityDetector = (ScreenCastAbilityDetector) provider5.get();
                ScreenCastScreenshotManager screenCastScreenshotManager = (ScreenCastScreenshotManager) provider4.get();
                ForegroundAppResolver foregroundAppResolver2 = (ForegroundAppResolver) provider3.get();
                // In this case the SDK version provider sits fourth, not fifth as in cases 0 to 5.
                AndroidSdkVersionProvider androidSdkVersionProvider7 = (AndroidSdkVersionProvider) provider2.get();
                MainServiceRemoteBoundClient mainServiceRemoteBoundClient = (MainServiceRemoteBoundClient) provider.get();
                return new ScreenCastAbilityProcessor(screenCastAbilityDetector, screenCastScreenshotManager, foregroundAppResolver2, androidSdkVersionProvider7, mainServiceRemoteBoundClient);
            // Catch-all: every index outside 0 to 10 builds an IncognitoAppReporter. A mistyped
            // index then shows up only as a cast failure, and only if the provider types differ.
            default:
                Context context2 = (Context) provider5.get();
                CircumventionActivityLogFactory circumventionActivityLogFactory = (CircumventionActivityLogFactory) provider4.get();
                AuthenticationCredentialsProvider authenticationCredentialsProvider = (AuthenticationCredentialsProvider) provider3.get();
                ActivityLogUploadService activityLogUploadService = (ActivityLogUploadService) provider2.get();
                PreferenceRepository preferenceRepository10 = (PreferenceRepository) provider.get();
                return new IncognitoAppReporter(context2, circumventionActivityLogFactory, authenticationCredentialsProvider, activityLogUploadService, preferenceRepository10);
        }
    }

    /**
     * The case index comes last in the constructor, after the five providers.
     */
    public NotificationComponentFactory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, int i) {
        this.caseIndex = i;
        this.firstProvider = provider;
        this.secondProvider = provider2;
        this.thirdProvider = provider3;
        this.fourthProvider = provider4;
        this.fifthProvider = provider5;
    }
}
