package app.network2

import android.content.Context
import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.di2.AndroidSdkVersionProvider
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.startup.SettingsDefaultsProvider
import vpn.VpnServiceClient
import kotlinx.coroutines.launch

class NetworkCallbackActions constructor(
	private val context: Context,
	private val networkState: NetworkState,
	private val vpnServiceClient: VpnServiceClient,
	private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
	private val preferenceRepository: PreferenceRepository,
	private val appCoroutineScopeProvider: AppCoroutineScopeProvider,
	private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider,
	private val androidSdkVersionProvider: AndroidSdkVersionProvider,
) {
	
	/**
	 * Launches [coroutineBlock] in the app coroutine scope on the IO dispatcher.
	 */
	fun launchInCoroutine(coroutineBlock: suspend () -> Unit) {
		// Each call starts its own coroutine and returns no Job, so separate launches may run in
		// any order.
		appCoroutineScopeProvider().launch(ioCoroutineDispatcherProvider()) { coroutineBlock() }
	}
	
	/**
	 * @return the preference value read from the user preference repository, as [Boolean]
	 */
	fun queryVpnPreference(): Boolean? {
		// The repository is looked up on each call, never cached here.
		val userPrefRepo = userPreferenceRepositoryProvider.findUserPreferenceRepository()
		val preference =
			userPrefRepo.getPreference(
				SettingsDefaultsProvider(9),
				SettingsDefaultsProvider(10),
			)
		// Null passes through, while a stored value that is not a Boolean throws
		// ClassCastException.
		return preference as Boolean?
	}
	
}
