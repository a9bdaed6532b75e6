package telemetry

import app.network.IpResolverService
import app.preferences.PreferenceRepository
import javax.inject.Inject
import logging.Logger
import result.RetrievalResult

/**
 * The filter check: the name the DNS filter always blocks is looked up through the user's filter.
 * An NXDOMAIN answer means filtering works; anything else, an address or a failed lookup, means it
 * doesn't. Each outcome is counted for the health telemetry.
 */
class FilterCheckingService @Inject constructor(
    private val ipResolverService: IpResolverService,
    private val preferenceRepository: PreferenceRepository,
) {

    fun checkFilters() {
        val result = ipResolverService.resolveAddress(FILTER_CHECK_HOSTNAME)
        val blocked = result is RetrievalResult.RequestOutcome &&
            result.value.message?.contains("NXDOMAIN", ignoreCase = true) == true
        if (blocked) {
            Logger.debug("Filter check good: %s is blocked", FILTER_CHECK_HOSTNAME)
            preferenceRepository.addFilterCheckGoodTimestamp()
        } else {
            Logger.warn("Filter check failed: %s is not blocked (%s)", FILTER_CHECK_HOSTNAME, result)
            preferenceRepository.addFilterCheckFailTimestamp()
        }
    }

    private companion object {
        const val FILTER_CHECK_HOSTNAME = "dns-filter.example"
    }
}
