/*
 * Runs a background loop that probes an external DNS filter through a DNS-over-HTTPS client and
 * moves the shared ExternalFilterStats state between unreachable and reachable. invoke() starts
 * the loop only from UNREACHABLE_NOT_CHECKING, and the loop stops once the recorded failure
 * percentage drops below 25.
 */
package filter.check

import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.preferences.PreferenceRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import logging.Logger
import okhttp3.dnsoverhttps.DnsOverHttps
import vpn.VpnServiceClient

@Singleton
class ExternalFilterServiceChecker @Inject constructor(
  urlProvider: DefaultDohUrlProvider,
  private val preferenceRepository: PreferenceRepository,
  private val okHttpClient: OkHttpClient,
  private val externalFilterResponseStats: ExternalFilterStats,
  private val vpnServiceClient: VpnServiceClient,
  private val appCoroutineScopeProvider: AppCoroutineScopeProvider,
  private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider
) : DohUrlProvider("ExternalFilterServiceChecker", urlProvider), () -> Unit {
  /**
   * Assigned in init before any caller can reach invoke(), so the loop never reads it
   * uninitialised.
   */
  private lateinit var dnsOverHttpsClient: DnsOverHttps
  private var checkJob: Job? = null
  /**
   * The loop also ends when count reaches this, but at Int.MAX_VALUE it in practice runs until
   * cancelled.
   */
  private var failureLimit = Int.MAX_VALUE

  init {
    createDnsClient()
  }

  /**
   * Rebuilds from the current provideDohUrl() value, on a copy of the shared OkHttp client's
   * builder so the shared client's settings stay unchanged. With IPv6 off, only IPv4 addresses are
   * requested.
   */
  fun createDnsClient() {
    dnsOverHttpsClient =
      DnsOverHttps.Builder().client(
        okHttpClient.newBuilder()
          .retryOnConnectionFailure(true)
          .build()
      )
        .includeIPv6(false)
        .url(provideDohUrl())
        .build()
  }

  /**
   * Cancels and joins a running job so no iteration overlaps the caller. It resets
   * UNREACHABLE_CHECKING to UNREACHABLE_NOT_CHECKING but leaves REACHABLE as it is.
   */
  suspend fun cancelChecking() {
    checkJob?.takeIf { job -> job.isActive }?.run {
      Logger.info("Stopping External Filter Checker")
      cancel()
      join()
    }

    checkJob = null
    if (externalFilterResponseStats.state == ExternalFilterState.UNREACHABLE_CHECKING) {
      externalFilterResponseStats.state = ExternalFilterState.UNREACHABLE_NOT_CHECKING
    }
  }

  /**
   * Together with the state check, this lets only one thread move the state from
   * UNREACHABLE_NOT_CHECKING to UNREACHABLE_CHECKING.
   */
  @Synchronized
  override fun invoke() {
    if (externalFilterResponseStats.state != ExternalFilterState.UNREACHABLE_NOT_CHECKING) {
      Logger.info("Attempted to start External Filter Checker while it was running")
      return
    }

    runBlocking {
      cancelChecking()

      // The state is checked again because it is read once more after cancelChecking() has run.
      if (externalFilterResponseStats.state != ExternalFilterState.UNREACHABLE_NOT_CHECKING) {
        Logger.warn("Can only start checking loop when we're not already checking")
        return@runBlocking
      }

      // Set before launch, so any later invoke() returns at the first check.
      externalFilterResponseStats.state = ExternalFilterState.UNREACHABLE_CHECKING

      checkJob = appCoroutineScopeProvider.scope.launch(ioCoroutineDispatcherProvider.dispatcher) {
        Logger.info("Starting External Filter Checker")

        var count = 0
        while (isActive && count < failureLimit) {
          if (!vpnServiceClient.isVpnRunning ||
            vpnServiceClient.getNetworkState()?.isConnected != true
          ) {
            // If the VPN is disconnected we don't need to run checks
          } else {
            val result = kotlin.runCatching { dnsOverHttpsClient.lookup("dns-filter.example") }
            // A check succeeds only when the lookup throws and isDohBlockError accepts that
            // exception. A normal answer, or any other exception, is recorded as a failure.
            val success = result.exceptionOrNull()?.let { DohErrorCheckKt.isDohBlockError("dns-filter.example", it) } ?: false

            if (success) {
              Logger.debug("External filter check successful")
              externalFilterResponseStats.recordSuccess()
            } else {
              Logger.debug("External filter check failed")
              externalFilterResponseStats.recordFailure()
            }

            val failurePercentage = externalFilterResponseStats.failurePercent(25_000L)
            Logger.info("External filter check failure threshold: %s%%", failurePercentage)

            // The filter counts as reachable again once fewer than 25% of recent checks failed
            when (externalFilterResponseStats.state) {
              ExternalFilterState.REACHABLE -> {
                // Do nothing
              }
              else -> {
                // For example, a failurePercent of 20 sets REACHABLE and stops the loop, while 25
                // keeps it checking.
                if (failurePercentage < 25) {
                  externalFilterResponseStats.state = ExternalFilterState.REACHABLE
                  preferenceRepository.addDohRestoredTimestamp()
                  cancelChecking()
                }
              }
            }
          }

          // Runs on every pass, including passes where the VPN is down, so checks are spaced at
          // least 10 seconds apart.
          delay(10_000L)
          if (count >= failureLimit) {
            failureLimit = Int.MAX_VALUE
            count = 0
          } else {
            count++
          }
        }
      }
    }
  }

  /**
   * Blocking wrapper that lets callers outside coroutines cancel the loop and wait for it to
   * finish.
   */
  fun stop() {
    runBlocking {
      cancelChecking()
    }
  }
}
