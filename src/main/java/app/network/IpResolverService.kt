package app.network

import app.preferences.UserPreferenceRepositoryProvider
import javax.inject.Inject
import logging.Logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import result.RetrievalResult

/**
 * Resolves host names through the signed-in user's DNS filter: DNS over HTTPS at the user's DoH
 * URL, IPv4 only. A name the filter blocks resolves to its block server's address.
 */
class IpResolverService @Inject constructor(
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val okHttpClient: OkHttpClient,
) {

    /** The four bytes of an IPv4 address. */
    class IpAddress(val byteArray: ByteArray)

    /** The first address the filter gives, or the lookup's failure (a blocked name fails with NXDOMAIN). */
    fun resolveAddress(hostname: String): RetrievalResult<Throwable, IpAddress> =
        runCatching { dnsClient().lookup(hostname).first() }.fold(
            onSuccess = { RetrievalResult.RetrievalSuccess(IpAddress(it.address)) },
            onFailure = {
                Logger.debug("IpResolverService: lookup of %s failed: %s", hostname, it.message)
                RetrievalResult.RequestOutcome(it)
            },
        )

    // Built on every call, so a changed DoH URL applies to the next lookup.
    private fun dnsClient(): DnsOverHttps =
        DnsOverHttps.Builder().client(
            okHttpClient.newBuilder()
                .retryOnConnectionFailure(true)
                .build()
        )
            .includeIPv6(false)
            .url(userPreferenceRepositoryProvider.getUserPreferenceRepository().getString("dohUrl").toHttpUrl())
            .build()
}
