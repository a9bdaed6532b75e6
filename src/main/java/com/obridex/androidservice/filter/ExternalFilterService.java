/*
 * Resolves domains for the VPN filter through a DNS-over-HTTPS client and tracks how reliable that
 * service is. invoke never blocks anything by itself except when a lookup error is judged a block
 * error. Otherwise it returns Neutral, with an address only on a successful lookup, and fails open
 * whenever the VPN is down or the service is not REACHABLE. Each response is recorded in
 * ExternalFilterStats, and the recent success and failure counts can move the state to
 * UNREACHABLE_NOT_CHECKING. In that state a later call starts ExternalFilterServiceChecker.
 * resetService and resetTestMode stop the checker, clear the cache and stats, and rebuild both DNS
 * clients.
 */
package com.obridex.androidservice.filter;

import android.content.Context;

import com.obridex.androidservice.filter.BlockAllowListRepository.BlockType;

import filter.check.DohErrorCheckKt;
import filter.check.DohUrlProvider;
import filter.check.ExternalFilterServiceChecker;
import filter.check.ExternalFilterState;
import filter.check.ExternalFilterStats;
import filter.check.UserPreferenceDohUrlProvider;

import app.preferences.PreferenceRepository;

import vpn.VpnServiceClient;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

import timber.log.Timber;

@Singleton
public final class ExternalFilterService extends DohUrlProvider implements Function1<String, BlockAllowResult> {
    public final PreferenceRepository preferenceRepository;
    public final OkHttpClient okHttpClient;
    public final ExternalFilterStats externalFilterResponseStats;
    public final ExternalFilterServiceChecker externalFilterServiceChecker;
    public final VpnServiceClient vpnServiceClient;
    public final Cache dnsCache;
    /**
     * Replaced as a whole by initDnsOverHttpsClient; invoke uses whichever client is current when
     * a lookup starts.
     */
    public DnsOverHttps dnsOverHttpsClient;

    @Inject
    public ExternalFilterService(Context context, UserPreferenceDohUrlProvider userPreferenceDohUrlProvider, PreferenceRepository preferenceRepository, OkHttpClient okHttpClient, ExternalFilterStats externalFilterResponseStats, ExternalFilterServiceChecker externalFilterServiceChecker, VpnServiceClient vpnServiceClient) {
        // The user preference provider goes to DohUrlProvider, whose inherited provideDohUrl
        // supplies the URL when the DoH client is built.
        super("ExternalFilterService", userPreferenceDohUrlProvider);

        this.preferenceRepository = preferenceRepository;
        this.okHttpClient = okHttpClient;
        this.externalFilterResponseStats = externalFilterResponseStats;
        this.externalFilterServiceChecker = externalFilterServiceChecker;
        this.vpnServiceClient = vpnServiceClient;
        // The cache lives in the app's files directory under "dns_cache", at most 10 MiB. resetService
        // empties it.
        this.dnsCache = new Cache(new File(context.getFilesDir(), "dns_cache"), 10L * 1024 * 1024);

        // Must run after dnsCache is assigned, because the client build reads it; called earlier,
        // it would attach a null cache.
        initDnsOverHttpsClient();
    }

    /**
     * Derives a DoH client from the shared HTTP client with the DNS cache attached. The URL is
     * read from provideDohUrl at build time, so the client must be rebuilt after the URL source
     * changes, as resetTestMode does.
     */
    public final void initDnsOverHttpsClient() {
        // Copy of the shared HTTP client that uses the DNS cache
        OkHttpClient cachingClient = this.okHttpClient.newBuilder()
                .retryOnConnectionFailure(true)
                .cache(this.dnsCache)
                .build();
        // includeIPv6(false) limits lookups to IPv4 addresses, so the first address invoke takes
        // is always an IPv4 one.
        this.dnsOverHttpsClient = new DnsOverHttps.Builder()
                .client(cachingClient)
                .includeIPv6(false)
                .url(provideDohUrl())
                .build();
    }

    /**
     * Returns GlobalBlock only when a lookup fails without a cause and isDohBlockError accepts the
     * error; every other path returns Neutral. Only a successful lookup also carries an address.
     */
    @Override
    public final BlockAllowResult invoke(String domainName) {
        BlockAllowResult result;

        // Both the running flag and a live connection are required; otherwise no lookup is made,
        // no stats are touched and the result is Neutral without an address.
        boolean vpnIsRunning = vpnServiceClient.isVpnRunning() && vpnServiceClient.connection.isConnected();

        if (!vpnIsRunning) {
            return new BlockAllowResult(BlockType.Neutral, null);
        }
        Timber.d("Calling DoH for %s", domainName);
        // Lookups run only in REACHABLE; every other state fails open in the else branch.
        if (externalFilterResponseStats.getState() == ExternalFilterState.REACHABLE) {
            long startTimeMillis = System.currentTimeMillis();
            Object runCatching;
            try {
                // An empty address list yields null here, which becomes an IllegalStateException
                // caught like any lookup error. That exception has no cause, so it goes to the
                // isDohBlockError check.
                runCatching = CollectionsKt.firstOrNull(dnsOverHttpsClient.lookup(domainName));
                if (runCatching == null) {
                    throw new IllegalStateException("Initialize dnsOverHttpsClient before lookup");
                }
            } catch (Throwable th) {
                runCatching = ResultKt.createFailure(th);
            }
            if (!(runCatching instanceof Result.Failure)) {
                Timber.d("doDoHFilterRequest(%s) result=%s", domainName, runCatching);
                externalFilterResponseStats.recordSuccess();
                result = new BlockAllowResult(BlockType.Neutral, (InetAddress) runCatching);
            } else {
                Throwable exceptionOrNull = ((Result.Failure) runCatching).exception;
                Throwable th2 = null;
                if (exceptionOrNull != null) {
                    th2 = exceptionOrNull.getCause();
                }
                // A failure with no cause counts as an answer from the service and is recorded as
                // a success; only exceptions carrying a cause count as failures.
                if (th2 == null) {
                    BlockType blockType = DohErrorCheckKt.isDohBlockError(domainName, exceptionOrNull) ? BlockType.GlobalBlock : BlockType.Neutral;
                    externalFilterResponseStats.recordSuccess();
                    result = new BlockAllowResult(blockType, null);
                } else if (th2 instanceof InterruptedIOException) {
                    Timber.w("VpnService[RUN]: DoH Lookup timed out for domainName=%s", domainName);
                    preferenceRepository.addDohNoResponseTimestamp();
                    externalFilterResponseStats.recordFailure();
                    result = new BlockAllowResult(BlockType.Neutral, null);
                } else {
                    Throwable cause = exceptionOrNull.getCause();
                    Timber.w("VpnService[RUN]: DoH Lookup failed for domainName=%s, cause=%s", domainName, cause == null ? null : cause + ": " + cause.getMessage());
                    preferenceRepository.addDohErrorResponseTimestamp();
                    externalFilterResponseStats.recordFailure();
                    result = new BlockAllowResult(BlockType.Neutral, null);
                }
            }
            // The elapsed time covers the lookup and result handling only, not the stats check
            // that follows.
            long currentTimeMillis = System.currentTimeMillis() - startTimeMillis;
            int failurePercent = externalFilterResponseStats.failurePercent(30000L);
            ExternalFilterStats.StatCounts countsSince = externalFilterResponseStats.countsSince(30000L);
            // Stop using the external filter once at least half of enough recent requests failed
            boolean z = (countsSince.successes + countsSince.failures) >= 3;
            // Example: 1 success and 2 failures give a total of 3, enough to act, and if
            // failurePercent returns 50 or more, later calls skip lookups. With only 2 entries in
            // total the state never changes here, whatever the percent.
            if (z && failurePercent >= 50) {
                Timber.w("ExternalFilterService exceeded failure threshold: %s%%", failurePercent);
                externalFilterResponseStats.setState(ExternalFilterState.UNREACHABLE_NOT_CHECKING);
            }
            Timber.d("doDoHFilterRequest time=" + currentTimeMillis + "ms");
        } else {
            // Locks on this, the same lock resetService holds, so starting the checker and a reset
            // never overlap; the state is read again under the lock.
            synchronized (this) {
                if (externalFilterResponseStats.getState() == ExternalFilterState.UNREACHABLE_NOT_CHECKING) {
                    Timber.d("Calling: externalFilterServiceChecker.invoke()");
                    preferenceRepository.addDohOutageTimestamp();
                    // Only UNREACHABLE_NOT_CHECKING starts the checker and stores an outage
                    // timestamp; in any other non-REACHABLE state the call just fails open.
                    externalFilterServiceChecker.invoke();
                }
                Unit unit = Unit.INSTANCE;
            }
            Timber.d("Failing Open - UNREACHABLE");
            result = new BlockAllowResult(BlockType.Neutral, null);
        }
        return result;
    }

    /**
     * Steps run in a fixed order: stop the checker, empty the DNS cache, reset stats, then clear
     * test modes and rebuild the clients. A Throwable ends the sequence at that step and is only
     * logged, so a failing stop leaves the cache and stats as they were.
     */
    public final synchronized void resetService() {
        Object outcome;
        Timber.i("Resetting External Filter Service");
        try {
            ExternalFilterServiceChecker externalFilterServiceChecker = this.externalFilterServiceChecker;
            synchronized (externalFilterServiceChecker) {
                Timber.i("Called External Filter Checker stop()");
                // Blocks the calling thread until the checker's stop finishes, while both locks
                // are held.
                externalFilterServiceChecker.stop();
            }
            this.dnsCache.evictAll();
            this.externalFilterResponseStats.reset();
            resetTestMode();
            outcome = Unit.INSTANCE;
        } catch (Throwable th) {
            outcome = ResultKt.createFailure(th);
        }

        Throwable e = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
        if (e != null) {
            Timber.w(e, "Exception while Resetting External Filter Service");
        }
    }

    /**
     * mode is cleared before initDnsOverHttpsClient, so the rebuilt client is built with mode
     * already null; the checker's mode is likewise cleared before createDnsClient.
     */
    public final void resetTestMode() {
        if (mode != null) {
            Timber.w("ExternalFilterService Clearing CleanBrowsing Test Mode");
            mode = null;
        }
        initDnsOverHttpsClient();
        ExternalFilterServiceChecker externalFilterServiceChecker = this.externalFilterServiceChecker;
        if (externalFilterServiceChecker.mode != null) {
            Timber.w("ExternalFilterServiceChecker Clearing CleanBrowsing Test Mode");
            externalFilterServiceChecker.mode = null;
        }
        externalFilterServiceChecker.createDnsClient();
    }
}
