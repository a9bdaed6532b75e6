package com.obridex.androidservice.filter;

import android.content.Context;

import com.obridex.androidservice.filter.BlockAllowListRepository.BlockType;

import compat.JsonUtils;

import filter.check.DohErrorCheckKt;
import filter.check.DohUrlProvider;
import filter.check.ExternalFilterServiceChecker;
import filter.check.ExternalFilterState;
import filter.check.ExternalFilterStats;
import filter.check.StopChecking;
import filter.check.UserPreferenceDohUrlProvider;

import helpers.ResultFactory;

import app.preferences.PreferenceRepository;

import vpn.VpnServiceClient;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Resolves a domain over DNS-over-HTTPS and turns the outcome into a BlockAllowResult. Every path
 * except a recognised DoH block error returns Neutral, so lookups fail open.
 */
public final class ExternalFilterService extends DohUrlProvider implements s8.l_2<String, BlockAllowResult> {
    public final PreferenceRepository preferenceRepository;
    public final g9.u_2 okHttpClient;
    public final ExternalFilterStats externalFilterResponseStats;
    public final ExternalFilterServiceChecker externalFilterServiceChecker;
    public final VpnServiceClient vpnServiceClient;
    public final g9.c_2 dnsCache;
    public h9.a_2 dnsOverHttpsClient;

    public ExternalFilterService(Context context, UserPreferenceDohUrlProvider userPreferenceDohUrlProvider, PreferenceRepository preferenceRepository, g9.u_2 okHttpClient, ExternalFilterStats externalFilterResponseStats, ExternalFilterServiceChecker externalFilterServiceChecker, VpnServiceClient vpnServiceClient) {
        super("ExternalFilterService", userPreferenceDohUrlProvider);

        this.preferenceRepository = preferenceRepository;
        this.okHttpClient = okHttpClient;
        this.externalFilterResponseStats = externalFilterResponseStats;
        this.externalFilterServiceChecker = externalFilterServiceChecker;
        this.vpnServiceClient = vpnServiceClient;
        // The cache lives in the app's files directory under "dns_cache". resetService empties it.
        this.dnsCache = new g9.c_2(new File(context.getFilesDir(), "dns_cache"));

        initDnsOverHttpsClient();
    }

    /**
     * Derives a DoH client from the shared HTTP client with the DNS cache attached. The URL is
     * read from provideDohUrl2 at build time, so the client must be rebuilt after the URL source
     * changes, as resetTestMode does.
     */
    public final void initDnsOverHttpsClient() {
        // Copy of the shared HTTP client that uses the DNS cache
        g9.u_2.a_2 builder = new g9.u_2.a_2(this.okHttpClient);
        builder.f = true;
        builder.l = this.dnsCache;
        g9.u_2 build = new g9.u_2(builder);
        h9.a_2.a_3 client = new h9.a_2.a_3();
        client.a = build;
        client.c = false;
        client.b = provideDohUrl2();
        this.dnsOverHttpsClient = client.a();
    }

    @Override
    public final BlockAllowResult k(String domainName) {
        BlockAllowResult result;

        // Both the VPN and its service connection must be up. Otherwise the method returns Neutral
        // without any network call or stats update.
        boolean vpnIsRunning = vpnServiceClient.isVpnRunning() && vpnServiceClient.serviceConnection.isConnected();

        if (!vpnIsRunning) {
            return new BlockAllowResult(BlockType.Neutral, null);
        }
        da.a_2.b_2 logger = da.a_2.a;
        logger.c("Calling DoH for %s", domainName);
        if (externalFilterResponseStats.getState() == ExternalFilterState.REACHABLE) {
            long startTimeMillis = System.currentTimeMillis();
            Object runCatching;
            try {
                // A null address is thrown and caught here, so it is handled as a failure, never
                // as a null success.
                runCatching = (InetAddress) i8.n_2.R0((ArrayList) dnsOverHttpsClient.b(domainName));
                if (runCatching == null) {
                    throw new IllegalStateException("Initialize dnsOverHttpsClient before lookup");
                }
            } catch (Throwable th) {
                runCatching = ResultFactory.createFailure(th);
            }
            if (!(runCatching instanceof h8.d.a_2)) {
                logger.c("doDoHFilterRequest(%s) result=%s", domainName, new h8.d<>(runCatching));
                externalFilterResponseStats.recordSuccess();
                result = new BlockAllowResult(BlockType.Neutral, (InetAddress) (runCatching instanceof h8.d.a_2 ? null : runCatching));
            } else {
                Throwable exceptionOrNull = h8.d.a(runCatching);
                Throwable th2 = null;
                if (exceptionOrNull != null) {
                    th2 = exceptionOrNull.getCause();
                }
                // Without a cause, the exception is checked as a block answer (GlobalBlock) or
                // else treated as Neutral. Either way it counts as a success for the failure-rate
                // stats.
                if (th2 == null) {
                    BlockType blockType = DohErrorCheckKt.isDohBlockError(domainName, exceptionOrNull) ? BlockType.GlobalBlock : BlockType.Neutral;
                    externalFilterResponseStats.recordSuccess();
                    result = new BlockAllowResult(blockType, null);
                } else if (th2 instanceof InterruptedIOException) {
                    logger.n("VpnService[RUN]: DoH Lookup timed out for domainName=%s", domainName);
                    preferenceRepository.recordDohTimeout();
                    externalFilterResponseStats.recordFailure();
                    result = new BlockAllowResult(BlockType.Neutral, null);
                } else {
                    Throwable cause = exceptionOrNull.getCause();
                    logger.n("VpnService[RUN]: DoH Lookup failed for domainName=%s, cause=%s", domainName, cause == null ? null : cause + ": " + cause.getMessage());
                    preferenceRepository.recordDohFailure();
                    externalFilterResponseStats.recordFailure();
                    result = new BlockAllowResult(BlockType.Neutral, null);
                }
            }
            // The elapsed time includes the stats bookkeeping above, not only the lookup.
            long currentTimeMillis = System.currentTimeMillis() - startTimeMillis;
            int failurePercent = externalFilterResponseStats.failurePercent(30000L);
            ExternalFilterStats.StatCounts countsSince = externalFilterResponseStats.countsSince(30000L);
            // Stop using the external filter once at least half of enough recent requests failed
            boolean z = (countsSince.successes + countsSince.failures) >= 3;
            if (z && failurePercent >= 50) {
                logger.n("ExternalFilterService exceeded failure threshold: %s%%", failurePercent);
                externalFilterResponseStats.setState(ExternalFilterState.UNREACHABLE_NOT_CHECKING);
            }
            logger.c("doDoHFilterRequest time=" + currentTimeMillis + "ms");
        } else {
            // Synchronised on this instance, which also guards resetService. The checker is
            // started only from UNREACHABLE_NOT_CHECKING; any other non-REACHABLE state just fails
            // open.
            synchronized (this) {
                if (externalFilterResponseStats.getState() == ExternalFilterState.UNREACHABLE_NOT_CHECKING) {
                    logger.c("Calling: externalFilterServiceChecker.invoke()");
                    preferenceRepository.recordExternalFilterCheck();
                    externalFilterServiceChecker.startChecking();
                }
                h8.g_2 unit = h8.g_2.a;
            }
            logger.c("Failing Open - UNREACHABLE");
            result = new BlockAllowResult(BlockType.Neutral, null);
        }
        return result;
    }

    /**
     * Stops the checker, clears the DNS cache and stats, and rebuilds both DoH clients. Any
     * exception is logged, never thrown. The lock order is this instance, then the checker.
     */
    public final synchronized void resetService() {
        Object outcome;
        da.a_2.b_2 logger = da.a_2.a;
        logger.j("Resetting External Filter Service");
        try {
            ExternalFilterServiceChecker externalFilterServiceChecker = this.externalFilterServiceChecker;
            synchronized (externalFilterServiceChecker) {
                logger.j("Called External Filter Checker stop()");
                // Blocks the calling thread until StopChecking finishes, while both locks are
                // held.
                JsonUtils.runBlocking(l8.h_2.o, new StopChecking(externalFilterServiceChecker, null));
            }
            this.dnsCache.a();
            this.externalFilterResponseStats.reset();
            resetTestMode();
            outcome = h8.g_2.a;
        } catch (Throwable th) {
            outcome = ResultFactory.createFailure(th);
        }

        Throwable e = h8.d.a(outcome);
        if (e != null) {
            da.a_2.a.o(e, "Exception while Resetting External Filter Service");
        }
    }

    /**
     * Both clients are rebuilt even when neither test mode was set.
     */
    public final void resetTestMode() {
        if (mode != null) {
            da.a_2.a.n("ExternalFilterService Clearing CleanBrowsing Test Mode");
            mode = null;
        }
        initDnsOverHttpsClient();
        ExternalFilterServiceChecker externalFilterServiceChecker = this.externalFilterServiceChecker;
        if (externalFilterServiceChecker.mode != null) {
            da.a_2.a.n("ExternalFilterServiceChecker Clearing CleanBrowsing Test Mode");
            externalFilterServiceChecker.mode = null;
        }
        externalFilterServiceChecker.createDnsClient();
    }
}
