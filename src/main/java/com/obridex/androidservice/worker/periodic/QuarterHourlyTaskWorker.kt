/*
 * Runs a periodic WorkManager job for DNS filtering users while the VPN is running. It resolves a
 * fixed test hostname and saves the address as Base64 in preferences when it differs from the
 * stored value. It then asks the filter-checking service to check filters. The preference and VPN
 * checks run before the switch to the IO dispatcher; only resolution, storage and the filter check
 * move there. The nested factory builds each worker from javax.inject Providers.
 */
package com.obridex.androidservice.worker.periodic

import android.content.Context
import android.util.Base64
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.network.IpResolverService
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.worker.WorkerFactoryEntry
import app.coroutine.IoCoroutineDispatcherProvider
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.withContext
import logging.Logger
import result.RetrievalResult
import telemetry.FilterCheckingService
import vpn.VpnServiceClient

class QuarterHourlyTaskWorker(appContext: Context, params: WorkerParameters,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val preferenceRepository: PreferenceRepository,
    private val ipResolverService: IpResolverService,
    private val filterCheckingService: FilterCheckingService,
    private val vpnServiceClient: VpnServiceClient,
    private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider)
    : CoroutineWorker(appContext, params) {

    class QuarterHourlyTaskWorkerFactory @Inject constructor(
        private val userPreferenceRepositoryProvider: Provider<UserPreferenceRepositoryProvider>,
        private val preferenceRepository: Provider<PreferenceRepository>,
        private val ipResolverService: Provider<IpResolverService>,
        private val filterCheckingService: Provider<FilterCheckingService>,
        private val vpnServiceClient: Provider<VpnServiceClient>,
        private val ioCoroutineDispatcherProvider: Provider<IoCoroutineDispatcherProvider>)
        : WorkerFactoryEntry {

        override fun createWorker(appContext: Context, params: WorkerParameters): ListenableWorker {
            return QuarterHourlyTaskWorker(appContext, params, userPreferenceRepositoryProvider.get(),
                preferenceRepository.get(), ipResolverService.get(),
                filterCheckingService.get(), vpnServiceClient.get(),
                ioCoroutineDispatcherProvider.get())
        }

    }

    /**
     * Returns success on every path, including when filtering is off or resolution fails, so
     * WorkManager does not retry.
     */
    override suspend fun doWork(): Result {

        // Missing user preferences count as no filtering
        val userPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository()
        val hasFiltering = if (userPreferences.present) {
            userPreferences.value.isDnsFilteringUser
        } else {
            false
        }

        // isVpnRunning is called outside withContext, on the worker's default dispatcher.
        if (hasFiltering && vpnServiceClient.isVpnRunning()) {

            withContext(ioCoroutineDispatcherProvider.dispatcher) {

                val testHostname = "filter-test.example"

                when (val ipAddressResult = ipResolverService.resolveAddress(testHostname)) {
                    is RetrievalResult.RetrievalSuccess -> {
                        val ipAddress = ipAddressResult.value

                        // trim removes the trailing newline that Base64.DEFAULT appends, so the
                        // value can match the stored string.
                        val lastResolvedIp = Base64.encodeToString(ipAddress.byteArray, Base64.DEFAULT)
                            .trim()

                        // Stores the resolved address only when it changed
                        if (lastResolvedIp.isNotEmpty() &&
                            lastResolvedIp != preferenceRepository.blockServerIPv4AddressBase64) {
                            // Encodes the same bytes again, which gives the same string as
                            // lastResolvedIp.
                            Base64.encodeToString(ipAddress.byteArray, Base64.DEFAULT).trim()
                                .let {
                                    preferenceRepository.blockServerIPv4AddressBase64 = it
                                }
                        }

                    }

                    is RetrievalResult.RequestOutcome -> {
                        // A resolution failure is only logged at debug level and leaves the stored
                        // address unchanged.
                        Logger.debug("IpResolverWorker: failed for hostname=%s",
                            testHostname)
                    }

                }

                // Runs after every resolution attempt, whether it succeeded or failed, whenever
                // filtering is on and the VPN is up.
                filterCheckingService.checkFilters()

            }

        }

        return Result.success()
    }

}
