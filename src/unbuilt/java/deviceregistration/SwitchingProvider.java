/*
 * Builds one of thirteen classes on demand, choosing the class by id and filling its constructor
 * from seven injected providers. Each get() runs the chosen case, calls all seven providers' get()
 * left to right, casts the results to the types that case expects and returns a new instance; this
 * class caches nothing. The seven slots mean different things for each id, so providers must be
 * passed in the order the chosen case casts them, or get() fails with ClassCastException. Ids 0 to
 * 11 pick a named class, and every other value, negative ones included, falls to the default
 * branch.
 */
package deviceregistration;

import android.content.Context;

import accessibility.AppAccessInfo;

import ability.InitialInstallCompleteRequestor;
import ability.NotificationPermissionAbilityProcessor;
import ability.NotificationPermissionAbilityRequestor;
import ability.ScreenstateNetworkContext;
import ability.SurveyAndRatingNotifier;
import ability.VpnAbilityProcessor;
import ability.VpnAbilityRequestor;

import api.RetryingRequestExecutor;

import app.activitylog.ActivityLogUploadService;
import app.auth.DeviceAdminAbilityRequestor;
import app.deviceinfo.ClientInfoPayloadProvider;
import app.deviceinfo.DeviceInfo;
import app.di2.AndroidSdkVersionProvider;
import app.di2.ForegroundAppResolver;
import app.di2.SettingsPackageChecker;
import app.monitor.AppMonitor;
import app.monitor.AppStatus;
import app.network2.NetworkState;
import app.notification.NotificationContextMonitor;
import app.notification.NotificationContextProvider;
import app.notification.NotificationHelper;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.purchase.finalize.FinalizePurchaseScheduler;
import app.purchase.finalize.GoogleBillingFacade;
import app.purchase.finalize.SignUpStatusHolder;
import app.settings.retrieval.FilterServiceRetriever;
import app.settings.retrieval.FilterUrlProvider;
import app.settings.retrieval.UserInformationRetriever;
import app.settings.retrieval.UserInfoUrlProvider;

import analytics.AnalyticsLogger;

import com.obridex.androidservice.filter.ExternalFilterService;

import coroutines.AppCoroutineScopeProvider;
import coroutines.IoCoroutineDispatcherProvider;

import filter.check.DefaultDohUrlProvider;
import filter.check.ExternalFilterServiceChecker;
import filter.check.ExternalFilterStats;
import filter.check.UserPreferenceDohUrlProvider;

import receiver.DisplayStateHelper;

import remoteconfig.ConfigUrlProvider;
import remoteconfig.RemoteConfigHandler;
import remoteconfig.RemoteConfigRetriever;

import vpn.VpnServiceClient;

import g9.u_2;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

public final class SwitchingProvider implements z7.b_2 {
    // Selects which binding get() builds
    public final int id;
    /**
     * Slots are positional, and the constructor parameter each one feeds depends on id: slot one
     * feeds DeviceRegistrar's httpClient for id 0 but the PreferenceRepository for id 1.
     */
    public final g8.a_2 firstProvider;
    public final g8.a_2 secondProvider;
    public final g8.a_2 thirdProvider;
    public final g8.a_2 fourthProvider;
    public final g8.a_2 fifthProvider;
    public final g8.a_2 sixthProvider;
    public final g8.a_2 seventhProvider;

    /**
     * The id comes last in the parameter list, while factory through factory7 map to slots one to
     * seven in order.
     */
    public SwitchingProvider(g8.a_2 factory, g8.a_2 factory2, g8.a_2 factory3, g8.a_2 factory4, g8.a_2 factory5, g8.a_2 factory6, g8.a_2 factory7, int integer) {
        this.id = integer;
        this.firstProvider = factory;
        this.secondProvider = factory2;
        this.thirdProvider = factory3;
        this.fourthProvider = factory4;
        this.fifthProvider = factory5;
        this.sixthProvider = factory6;
        this.seventhProvider = factory7;
    }

    @Override
    public final Object get() {
        // id is final, so one instance always builds the same class, though each get() constructs
        // a fresh object.
        switch (this.id) {
            // Id 0 is a DeviceRegistrar with the slots in its constructor order: httpClient
            // argument, URL provider, retrying executor, SDK provider, device info, preferences,
            // analytics.
            case 0:
                return new DeviceRegistrar(((u_2) this.firstProvider.get()), ((DeviceRegistrationUrlProvider) this.secondProvider.get()), ((RetryingRequestExecutor) this.thirdProvider.get()), ((AndroidSdkVersionProvider) this.fourthProvider.get()), ((DeviceInfo) this.fifthProvider.get()), ((PreferenceRepository) this.sixthProvider.get()), ((AnalyticsLogger) this.seventhProvider.get()));
            // Id 1 is a RemoteConfigRetriever, and the preference repository is slot one here, so
            // the order differs from id 0 even where the types overlap.
            case 1:
                return new RemoteConfigRetriever(((PreferenceRepository) this.firstProvider.get()), ((u_2) this.secondProvider.get()), ((ConfigUrlProvider) this.thirdProvider.get()), ((RetryingRequestExecutor) this.fourthProvider.get()), ((AndroidSdkVersionProvider) this.fifthProvider.get()), ((RemoteConfigHandler) this.sixthProvider.get()), ((AnalyticsLogger) this.seventhProvider.get()));
            // Ids 2 and 3 share a layout: preferences, user preference provider, slot-three value,
            // URL provider, executor, SDK provider, analytics.
            case 2:
                return new FilterServiceRetriever(((PreferenceRepository) this.firstProvider.get()), ((UserPreferenceRepositoryProvider) this.secondProvider.get()), ((u_2) this.thirdProvider.get()), ((FilterUrlProvider) this.fourthProvider.get()), ((RetryingRequestExecutor) this.fifthProvider.get()), ((AndroidSdkVersionProvider) this.sixthProvider.get()), ((AnalyticsLogger) this.seventhProvider.get()));
            // Id 3 differs from id 2 only in the class built and UserInfoUrlProvider in slot four.
            case 3:
                return new UserInformationRetriever(((PreferenceRepository) this.firstProvider.get()), ((UserPreferenceRepositoryProvider) this.secondProvider.get()), ((u_2) this.thirdProvider.get()), ((UserInfoUrlProvider) this.fourthProvider.get()), ((RetryingRequestExecutor) this.fifthProvider.get()), ((AndroidSdkVersionProvider) this.sixthProvider.get()), ((AnalyticsLogger) this.seventhProvider.get()));
            // Id 4 is an ExternalFilterServiceChecker, with the coroutine scope and IO dispatcher
            // providers in the last two slots.
            case 4:
                return new ExternalFilterServiceChecker(((DefaultDohUrlProvider) this.firstProvider.get()), ((PreferenceRepository) this.secondProvider.get()), ((u_2) this.thirdProvider.get()), ((ExternalFilterStats) this.fourthProvider.get()), ((VpnServiceClient) this.fifthProvider.get()), ((AppCoroutineScopeProvider) this.sixthProvider.get()), ((IoCoroutineDispatcherProvider) this.seventhProvider.get()));
            // Id 5 is an ExternalFilterService; slot one must yield a Context and slot six an
            // ExternalFilterServiceChecker, the class id 4 builds.
            case 5:
                return new ExternalFilterService(((Context) this.firstProvider.get()), ((UserPreferenceDohUrlProvider) this.secondProvider.get()), ((PreferenceRepository) this.thirdProvider.get()), ((u_2) this.fourthProvider.get()), ((ExternalFilterStats) this.fifthProvider.get()), ((ExternalFilterServiceChecker) this.sixthProvider.get()), ((VpnServiceClient) this.seventhProvider.get()));
            // Id 6 is a GoogleBillingFacade built from a Context, preferences, purchase scheduler,
            // sign-up status, coroutine scope, analytics and foreground app resolver.
            case 6:
                return new GoogleBillingFacade(((Context) this.firstProvider.get()), ((PreferenceRepository) this.secondProvider.get()), ((FinalizePurchaseScheduler) this.thirdProvider.get()), ((SignUpStatusHolder) this.fourthProvider.get()), ((AppCoroutineScopeProvider) this.fifthProvider.get()), ((AnalyticsLogger) this.sixthProvider.get()), ((ForegroundAppResolver) this.seventhProvider.get()));
            // Id 7 is a DisplayStateHelper, the only case that takes an AppMonitor, in slot seven.
            case 7:
                return new DisplayStateHelper(((Context) this.firstProvider.get()), ((AppStatus) this.secondProvider.get()), ((PreferenceRepository) this.thirdProvider.get()), ((UserPreferenceRepositoryProvider) this.fourthProvider.get()), ((AppCoroutineScopeProvider) this.fifthProvider.get()), ((IoCoroutineDispatcherProvider) this.sixthProvider.get()), ((AppMonitor) this.seventhProvider.get()));
            // Id 8 is an InitialInstallCompleteRequestor, and preferences come last here, in slot
            // seven.
            case 8:
                return new InitialInstallCompleteRequestor(((Context) this.firstProvider.get()), ((AnalyticsLogger) this.secondProvider.get()), ((ForegroundAppResolver) this.thirdProvider.get()), ((ClientInfoPayloadProvider) this.fourthProvider.get()), ((DeviceAdminAbilityRequestor) this.fifthProvider.get()), ((ActivityLogUploadService) this.sixthProvider.get()), ((PreferenceRepository) this.seventhProvider.get()));
            // Id 9 is a NotificationPermissionAbilityProcessor; slot two is its requestor and slot
            // four the SDK provider.
            case 9:
                return new NotificationPermissionAbilityProcessor(((NotificationHelper) this.firstProvider.get()), ((NotificationPermissionAbilityRequestor) this.secondProvider.get()), ((ForegroundAppResolver) this.thirdProvider.get()), ((AndroidSdkVersionProvider) this.fourthProvider.get()), ((SettingsPackageChecker) this.fifthProvider.get()), ((PreferenceRepository) this.sixthProvider.get()), ((AppAccessInfo) this.seventhProvider.get()));
            // Id 10 is a SurveyAndRatingNotifier, with the notification context provider and
            // monitor in slots five and six and NetworkState in slot seven.
            case 10:
                return new SurveyAndRatingNotifier(((PreferenceRepository) this.firstProvider.get()), ((UserPreferenceRepositoryProvider) this.secondProvider.get()), ((AppStatus) this.thirdProvider.get()), ((AnalyticsLogger) this.fourthProvider.get()), ((NotificationContextProvider) this.fifthProvider.get()), ((NotificationContextMonitor) this.sixthProvider.get()), ((NetworkState) this.seventhProvider.get()));
            // Id 11 is a VpnAbilityProcessor; slots four and seven give NetworkState and the VPN
            // service client.
            case 11:
                return new VpnAbilityProcessor(((ScreenstateNetworkContext) this.firstProvider.get()), ((VpnAbilityRequestor) this.secondProvider.get()), ((ForegroundAppResolver) this.thirdProvider.get()), ((NetworkState) this.fourthProvider.get()), ((UserPreferenceRepositoryProvider) this.fifthProvider.get()), ((PreferenceRepository) this.sixthProvider.get()), ((VpnServiceClient) this.seventhProvider.get()));
            // Any id outside 0 to 11 lands here, so an unexpected id builds this class instead of
            // throwing, with its seven slots cast to the types below.
            default:
                return new z6.c_2((p5.e_2) this.firstProvider.get(), (t6.b_2) this.secondProvider.get(), (u6.d) this.thirdProvider.get(), (t6.b_2) this.fourthProvider.get(), (RemoteConfigManager) this.fifthProvider.get(), (b7.a_2) this.sixthProvider.get(), (SessionManager) this.seventhProvider.get());
        }
    }
}
