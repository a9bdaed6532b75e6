/*
 * Dagger factory for AppMonitor: it stores one Provider per dependency and, on each get(), asks
 * every provider for its value and passes the 26 results positionally to AppMonitor's constructor.
 * The factory caches nothing, so every get() builds a new AppMonitor; whether the dependencies are
 * shared depends on how each provider is bound, with AppStatus and MonitorState declared
 * @Singleton. Field names do not follow the types they hold, so the generic type of each Provider
 * is the guide when wiring or reading it.
 */
package app.monitor;

import ability.AccessibilityAbilityProcessor;
import ability.AppLockBlockingActivityProcessor;
import ability.AuthenticationErrorProcessor;
import ability.DeviceAdminAbilityProcessor;
import ability.InitialAuthenticationAbilityProcessor;
import ability.ListenerProvider;
import ability.NotificationPermissionAbilityProcessor;
import ability.OnboardingCompleteProcessor;
import ability.PrivateDnsAbilityProcessor;
import ability.ReachabilityState;
import ability.ScreenCastAbilityProcessor;
import ability.ScreenstateMonitor;
import ability.ScreenstateProcessor;
import ability.ScreenstateRepositoryHolder;
import ability.SignUpAbilityProcessor;
import ability.SurveyAndRatingNotifier;
import ability.UnsafeAppReportingProcessor;
import ability.UserConsentAbilityProcessor;
import ability.VpnAbilityProcessor;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import core.AppCoroutineScopeProvider;
import core.FeatureProvider;
import dagger.internal.Factory;
import javax.inject.Provider;
import subscription.SubscriptionProvider;

public final class MonitorComponentsProvider implements Factory {
	/**
	 * Supplies the AppStatus; it and the next field are the two state holders handed to AppMonitor
	 * first.
	 */
	public final Provider<AppStatus> monitorStateProvider;
	public final Provider<MonitorState> monitorStateProvider2;
	/**
	 * Holds the AppCoroutineScopeProvider provider; here and below, read each field by its
	 * Provider type rather than its name.
	 */
	public final Provider<AppCoroutineScopeProvider> accessibilityProvider;
	public final Provider<ScreenstateMonitor> permissionProvider;
	public final Provider<ScreenstateRepositoryHolder> deviceAdminProvider;
	/**
	 * From this field through userProvider, the providers supply the eleven ability processors, in
	 * the order AppMonitor receives them.
	 */
	public final Provider<InitialAuthenticationAbilityProcessor> vpnProvider;
	public final Provider<AuthenticationErrorProcessor> privateDnsProvider;
	public final Provider<NotificationPermissionAbilityProcessor> onboardingProvider;
	public final Provider<UserConsentAbilityProcessor> screenCastProvider;
	public final Provider<AccessibilityAbilityProcessor> incognitoProvider;
	public final Provider<DeviceAdminAbilityProcessor> appLockProvider;
	public final Provider<SignUpAbilityProcessor> signUpProvider;
	public final Provider<VpnAbilityProcessor> consentProvider;
	public final Provider<PrivateDnsAbilityProcessor> notificationProvider;
	public final Provider<ScreenCastAbilityProcessor> authProvider;
	public final Provider<OnboardingCompleteProcessor> userProvider;
	/**
	 * ReachabilityState provider, followed by the providers for app-lock blocking, unsafe-app
	 * reporting, the survey and rating notifier and the screen-state processor.
	 */
	public final Provider<ReachabilityState> deviceProvider;
	public final Provider<AppLockBlockingActivityProcessor> storageProvider;
	public final Provider<UnsafeAppReportingProcessor> settingsProvider;
	public final Provider<SurveyAndRatingNotifier> networkProvider;
	public final Provider<ScreenstateProcessor> clockProvider;
	/**
	 * The last five supply the listener, subscription, user preference, preference repository and
	 * feature collaborators.
	 */
	public final Provider<ListenerProvider> listenerProvider;
	public final Provider<SubscriptionProvider> subscriptionProvider;
	public final Provider<UserPreferenceRepositoryProvider> messageProvider;
	public final Provider<PreferenceRepository> clientProvider;
	public final Provider<FeatureProvider> featureProvider;

	/**
	 * Only stores the providers; nothing is resolved here, so creating the factory builds none of
	 * AppMonitor's dependencies. Callers pass providers positionally in this order, so adding a
	 * dependency means extending the parameter list, the fields and get() together.
	 */
	public MonitorComponentsProvider(Provider<AppStatus> monitorStateProvider, Provider<MonitorState> monitorStateProvider2, Provider<AppCoroutineScopeProvider> accessibilityProvider, Provider<ScreenstateMonitor> permissionProvider, Provider<ScreenstateRepositoryHolder> deviceAdminProvider, Provider<InitialAuthenticationAbilityProcessor> vpnProvider, Provider<AuthenticationErrorProcessor> privateDnsProvider, Provider<NotificationPermissionAbilityProcessor> onboardingProvider, Provider<UserConsentAbilityProcessor> screenCastProvider, Provider<AccessibilityAbilityProcessor> incognitoProvider, Provider<DeviceAdminAbilityProcessor> appLockProvider, Provider<SignUpAbilityProcessor> signUpProvider, Provider<VpnAbilityProcessor> consentProvider, Provider<PrivateDnsAbilityProcessor> notificationProvider, Provider<ScreenCastAbilityProcessor> authProvider, Provider<OnboardingCompleteProcessor> userProvider, Provider<ReachabilityState> deviceProvider, Provider<AppLockBlockingActivityProcessor> storageProvider, Provider<UnsafeAppReportingProcessor> settingsProvider, Provider<SurveyAndRatingNotifier> networkProvider, Provider<ScreenstateProcessor> clockProvider, Provider<ListenerProvider> listenerProvider, Provider<SubscriptionProvider> subscriptionProvider, Provider<UserPreferenceRepositoryProvider> messageProvider, Provider<PreferenceRepository> clientProvider, Provider<FeatureProvider> featureProvider) {
		this.monitorStateProvider = monitorStateProvider;
		this.monitorStateProvider2 = monitorStateProvider2;
		this.accessibilityProvider = accessibilityProvider;
		this.permissionProvider = permissionProvider;
		this.deviceAdminProvider = deviceAdminProvider;
		this.vpnProvider = vpnProvider;
		this.privateDnsProvider = privateDnsProvider;
		this.onboardingProvider = onboardingProvider;
		this.screenCastProvider = screenCastProvider;
		this.incognitoProvider = incognitoProvider;
		this.appLockProvider = appLockProvider;
		this.signUpProvider = signUpProvider;
		this.consentProvider = consentProvider;
		this.notificationProvider = notificationProvider;
		this.authProvider = authProvider;
		this.userProvider = userProvider;
		this.deviceProvider = deviceProvider;
		this.storageProvider = storageProvider;
		this.settingsProvider = settingsProvider;
		this.networkProvider = networkProvider;
		this.clockProvider = clockProvider;
		this.listenerProvider = listenerProvider;
		this.subscriptionProvider = subscriptionProvider;
		this.messageProvider = messageProvider;
		this.clientProvider = clientProvider;
		this.featureProvider = featureProvider;
	}

	/**
	 * Each call resolves all 26 providers in field order before constructing anything, so an
	 * exception from any provider aborts the whole build and no AppMonitor is returned.
	 */
	@Override
	public final Object get() {
		// AppStatus and MonitorState carry @Singleton, so when bound in a singleton component
		// these two calls return the instances that other injected classes also hold, and
		// AppMonitor shares their fields with them.
		AppStatus object = monitorStateProvider.get();
		MonitorState object2 = monitorStateProvider2.get();
		AppCoroutineScopeProvider object3 = accessibilityProvider.get();
		ScreenstateMonitor object4 = permissionProvider.get();
		ScreenstateRepositoryHolder object5 = deviceAdminProvider.get();
		// The ability processors are fetched here one call each, in the same order as their
		// fields.
		InitialAuthenticationAbilityProcessor object6 = vpnProvider.get();
		AuthenticationErrorProcessor object7 = privateDnsProvider.get();
		NotificationPermissionAbilityProcessor object8 = onboardingProvider.get();
		UserConsentAbilityProcessor object9 = screenCastProvider.get();
		AccessibilityAbilityProcessor object10 = incognitoProvider.get();
		DeviceAdminAbilityProcessor object11 = appLockProvider.get();
		SignUpAbilityProcessor object12 = signUpProvider.get();
		VpnAbilityProcessor object13 = consentProvider.get();
		PrivateDnsAbilityProcessor object14 = notificationProvider.get();
		ScreenCastAbilityProcessor object15 = authProvider.get();
		OnboardingCompleteProcessor object16 = userProvider.get();
		ReachabilityState object17 = deviceProvider.get();
		AppLockBlockingActivityProcessor object18 = storageProvider.get();
		UnsafeAppReportingProcessor object19 = settingsProvider.get();
		SurveyAndRatingNotifier object20 = networkProvider.get();
		ScreenstateProcessor object21 = clockProvider.get();
		ListenerProvider object22 = listenerProvider.get();
		SubscriptionProvider object23 = subscriptionProvider.get();
		// UserPreferenceRepositoryProvider comes from messageProvider and PreferenceRepository
		// from clientProvider; both reach AppMonitor side by side.
		UserPreferenceRepositoryProvider object24 = messageProvider.get();
		PreferenceRepository object25 = clientProvider.get();
		FeatureProvider object26 = featureProvider.get();
		// Arguments are positional, so their order must follow AppMonitor's constructor; the
		// factory adds nothing beyond the 26 fetched values.
		return new AppMonitor(object, object2, object3, object4, object5, object6, object7, object8, object9, object10, object11, object12, object13, object14, object15, object16, object17, object18, object19, object20, object21, object22, object23, object24, object25, object26);
	}
}
