/*
 * Runs an Android VPN service that, when asked to start, sets up block and allow lists, builds a
 * tunnel with public DNS servers routed through it and listed apps left out, and hands the
 * tunnel's file descriptor to the native TMS engine. Stop requests, a failed start and onDestroy
 * tear this down through VpnServiceStopper. The shared completedSteps set records which start
 * steps succeeded, so teardown undoes only those. The status field is read and written under the
 * service's own monitor, and coroutines run on serviceJob plus the injected IO dispatcher. The
 * service also answers per-domain block-status lookups from a local repository, falling back to an
 * external filter.
 */
package com.obridex.androidservice.filter

import app.blocklist.BlockAllowListSynchronizer
import app.vpn.whitelist.VpnWhitelistTask
import status.VpnStatus
import status.VpnStatus.STARTED
import status.VpnStatus.STARTING
import status.VpnStatus.STOPPED
import status.VpnStatus.STOPPING
import analytics.AnalyticsLogger
import android.content.Intent
import android.net.VpnService
import android.os.Binder
import android.os.IBinder
import android.os.ParcelFileDescriptor
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.di.ServiceComponent
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import logging.Logger
import app.coroutine.IoCoroutineDispatcherProvider
import vpn.VpnHost
import network.IpAddressValidator
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.Collections
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("SameParameterValue", "MemberVisibilityCanBePrivate")
class CoroutinePoweredVpnService : VpnService(), VpnHost, CoroutineScope {

    /**
     * Start steps recorded in completedSteps; VpnServiceStopper acts only on MANTICORE_TMS_STARTED
     * and ESTABLISH_NETWORK_SUCCEEDED, and clears the whole set after each stop.
     */
    enum class Step {
        SETUP_BLOCK_ALLOW_LIST,
        ESTABLISH_NETWORK_ATTEMPTED,
        APP_WHITELIST_PROCESSED,
        ESTABLISH_NETWORK_SUCCEEDED,
        MANTICORE_TMS_STARTED
    }

    /** Hands a bound client (VpnServiceClient) this service, whose status it reads. */
    inner class LocalBinder : Binder() {
        /**
         * Returns the outer instance, so a bound client calls getStatus on the running service
         * itself.
         */
        val service: CoroutinePoweredVpnService get() = this@CoroutinePoweredVpnService
    }

    /**
     * The same binder instance is returned for every bind, whatever the intent.
     */
    private val binder = LocalBinder()

    /**
     * Thrown by start() when VPN_START_WITH_ERROR set startWithError, so the start fails before
     * any step and runs launchStartService's failure path.
     */
    private inner class TestException : RuntimeException("Throwing exception to test error handling")

    /**
     * These lateinit fields are filled by inject in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var preferenceRepository: PreferenceRepository
    @Inject
    lateinit var userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider
    @Inject
    lateinit var analyticsProxy: AnalyticsLogger
    @Inject
    lateinit var blockAllowListRepository: BlockAllowListRepository
    @Inject
    lateinit var ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider
    @Inject
    lateinit var externalFilterService: ExternalFilterService
    @Inject
    lateinit var serviceComponent: ServiceComponent
    @Inject
    lateinit var blockAllowListSynchronizer: BlockAllowListSynchronizer
    @Inject
    lateinit var vpnWhitelistTask: VpnWhitelistTask

    /**
     * Moves STOPPED to STARTING to STARTED to STOPPING to STOPPED; it is written through
     * setStatus, whose monitor is the same as the synchronized blocks in onStartCommand.
     */
    private var status = VpnStatus.STOPPED

    /**
     * Set by establish(); after detachFd the native side owns the descriptor, and
     * VpnServiceStopper closes this wrapper and nulls it.
     */
    private var vpnInterface: ParcelFileDescriptor? = null

    /**
     * Written on the main thread just before launchStartService and read by start() inside the
     * launched coroutine.
     */
    private var startWithError = false

    /**
     * A [MutableSet] synchronized set of the startup steps that completed. Used when stopping to
     * decide what has to be cleaned up.
     */
    private val completedSteps: MutableSet<Step> = Collections.synchronizedSet(mutableSetOf())

    /**
     * As a SupervisorJob, one failing child coroutine does not cancel its siblings or the scope;
     * it is cancelled only in onDestroy.
     */
    private val serviceJob = SupervisorJob()

    /** The last start coroutine; a stop cancels it and waits for it to end. */
    private var startJob: Job? = null

    /**
     * Rebuilt on each read from the injected dispatcher, so it cannot be read before onCreate has
     * run inject.
     */
    override val coroutineContext: CoroutineContext
        get() = serviceJob + ioCoroutineDispatcherProvider.dispatcher

    override fun onBind(intent: Intent?): IBinder {
        Logger.instance.info("VpnService[INIT]: Started onBind()")
        return binder
    }

    /**
     * Injection must come first, because the coroutine context and every start or stop path depend
     * on the injected fields.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.instance.info("VpnService[INIT]: Started onCreate()")
        (application as CEApplication).appComponent.inject(this)
        // The native engine's up-calls (VpnServiceJNIFacade) reach the running service here.
        serviceComponent.vpnService = this
    }

    /**
     * The stopper runs synchronously here after cancelling; it does not wait for running
     * coroutines to finish.
     */
    override fun onDestroy() {
        Logger.instance.info("VpnService[INIT]: Started onDestroy()")
        // The service's coroutines end with it, and whatever a start set up is torn down.
        serviceJob.cancel()
        VpnServiceStopper().stop()
        setStatus(STOPPED)
        serviceComponent.vpnService = null
        super.onDestroy()
    }

    /**
     * Intents with no action are passed straight to the superclass; unknown actions do nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && intent.action != null) {
            Logger.instance.info("VpnService[INIT]: handling onStartCommand(action=%s)",
                    intent.action)

            when (intent.action) {
                "com.obridex.androidservice.VPN_START" -> {
                    this.startWithError = false
                    launchStartService()
                }
                "com.obridex.androidservice.VPN_START_WITH_ERROR" -> {
                    this.startWithError = true
                    launchStartService()
                }
                "com.obridex.androidservice.VPN_RESTART" -> synchronized(this) {
                    Logger.instance.info("VpnService[RESTART]: Starting launchRestartService()")
                    if (!userPreferenceRepositoryProvider.findUserPreferenceRepository().present) {
                        Logger.instance
                                .error("VpnService[RESTART]: The VPN Service is not restartable, " +
                                        "user not signed in.")
                        return@synchronized
                    }

                    // A restart is refused mid-transition; from STARTED or STOPPED it goes ahead.
                    if (status in arrayOf(STARTING, STOPPING)) {
                        Logger.instance
                                .warn("VpnService[RESTART]: Won't restart VPN while in status " +
                                        "'%s'",
                                        status)
                        return@synchronized
                    }

                    // Kept before the overwrite, so that restartService receives the status as it
                    // stood, for example STARTED, not STOPPING.
                    val oldStatus = status
                    setStatus(STOPPING)

                    launch(coroutineContext) {
                        restartService(oldStatus)
                    }
                }
                "com.obridex.androidservice.VPN_STOP" -> synchronized(this) {
                    // Only STARTING or STARTED lead to a stop; a second VPN_STOP while stopping or
                    // stopped is ignored.
                    if (STOPPING != status && STOPPED != status) {
                        setStatus(STOPPING)

                        launch(coroutineContext) {
                            // A start still in flight ends first (its failure path), so it cannot
                            // set STARTED after this stop.
                            startJob?.cancelAndJoin()
                            // A failing stop is only logged: the status is STOPPED either way.
                            val result = runCatching { VpnServiceStopper().stop() }
                            setStatus(STOPPED)
                            result.onSuccess { Logger.instance.info("VpnService[STOP]: completed normally") }
                                .onFailure { t -> Logger.instance.error(t, "VpnService[STOP]: exception") }
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Shares the instance monitor with the synchronized blocks in onStartCommand, so the STOPPED
     * check and the switch to STARTING happen as one step.
     */
    @Synchronized
    private fun launchStartService() {
        Logger.instance.info("VpnService[START]: Starting launchStartService()")
        if (!userPreferenceRepositoryProvider.findUserPreferenceRepository().present) {
            Logger.instance.error(
                "VpnService[START]: The VPN Service is not startable, user not signed in.")
            return
        }

        if (status != STOPPED) {
            Logger.instance.warn("VpnService[START]: Won't start VPN while in status '%s'", status)
            return
        }

        setStatus(STARTING)

        // Kept so VPN_STOP can cancelAndJoin it; catching Throwable also catches
        // CancellationException, so a cancelled start still runs the stopper and ends in STOPPED.
        startJob = launch(coroutineContext) {
            try {
                Logger.instance.info("VpnService[START]: Starting VPN.")
                VpnServiceStarter().start()
                setStatus(STARTED)
                Logger.instance.info("VpnService[START]: completed normally")
            } catch (t: Throwable) {
                Logger.instance.error(t, "VpnService[START]: exception, stopping")
                try {
                    VpnServiceStopper().stop()
                } catch (t2: Throwable) {
                    Logger.instance.error(
                        t2,
                        "VpnService[START]: exception in stop after prior exception")
                }
                setStatus(STOPPED)
            }
        }
    }

    internal inner class VpnServiceStarter {

        /**
         * Runs the steps in order, records each success in completedSteps and leaves through
         * abortIfFailed on the first failure; the final check turns any early exit into an
         * exception.
         */
        suspend fun start() {
            Logger.instance.info(
                "VpnService[START]: Starting start(thread=%s) username: %s",
                Thread.currentThread().name,
                userPreferenceRepositoryProvider.getUserPreferenceRepository().username)
            if (startWithError) {
                throw TestException()
            }
            withContext(coroutineContext) {
                Logger.instance.verbose(
                    "VpnService[START]: Inside startup withContext block(thread=%s) username: %s",
                    Thread.currentThread().name,
                    userPreferenceRepositoryProvider.getUserPreferenceRepository().username)

                // Launch the block/allow list setup on the service scope
                this@CoroutinePoweredVpnService.launch {
                    setupBlockAllowList()
                }
                completedSteps.add(Step.SETUP_BLOCK_ALLOW_LIST)

                Logger.instance.info("VpnService[START]: setupBlockAllowList() completed")
                // Passing true here only makes ensureActive run as a cancellation point.
                if (abortIfFailed(true)) return@withContext

                clearDohCaches()

                Logger.instance.info("VpnService[START]: starting establishNetwork()")

                var vpnInterfaceSucceeded = false

                // A fresh VpnService.Builder for each start; none of its settings carry over from
                // an earlier run.
                val vpnBuilder = Builder()
                vpnBuilder.setSession(getString(R.string.app_name))
                // Prefix 32 gives the tunnel exactly one address. The builder's InetAddress
                // overloads take the same numeric addresses as its String ones, which parse them
                // with libcore's InetAddress.parseNumericAddress (absent from the JVM host).
                vpnBuilder.addAddress(InetAddress.getByName("10.8.0.1"), 32)
                // With no disallowed applications, every app's traffic to the routed addresses
                // goes through the tunnel.
                if (preferenceRepository.isVpnAppWhitelistDisabled) {
                    Logger.instance.warn("VpnService[START]: VPN WHITELIST DISABLED FOR TESTING PURPOSES")
                } else {
                    val vpnWhitelist = preferenceRepository.vpnAppWhitelist
                    for (appName in vpnWhitelist) {
                        try {
                            // Throws for a package name that is not installed; each name is caught
                            // on its own, so one bad entry does not drop the rest.
                            vpnBuilder.addDisallowedApplication(appName)
                            Logger.instance.debug(
                                "VpnService[START]: Added '%s' to vpn app whitelist", appName)
                        } catch (e: Throwable) {
                            Logger.instance
                                .error(e,
                                        "VpnService[START]: Failed to add '%s' to vpn app whitelist",
                                        appName)
                        }
                    }
                    // Logs the size of the list, not the count added: three names with one failing
                    // still logs 3.
                    Logger.instance.info("VpnService[START]: Added %s apps to VPN Whitelist",
                            preferenceRepository.vpnAppWhitelist.size)
                }

                completedSteps.add(Step.APP_WHITELIST_PROCESSED)

                for (property in mutableListOf<String>("net.dns1", "net.dns2")) {
                    try {
                        val dns = getSystemProperty(property)
                        if (dns != null && IpAddressValidator.isValid(dns)) {
                            Logger.instance
                                    .info("VpnService[START]: DNS: got %s route: %s",
                                            property,
                                            dns)
                        }
                    } catch (t: Throwable) {
                        Logger.instance.error(t,
                                "VpnService[START]: Exception getting system DNS servers.")
                    }
                }

                // add in public DNS servers
                val dnsRoutes = mutableListOf<String>().run {
                    addAll(mutableListOf("8.8.8.8", "8.8.4.4"))
                    return@run toSet()
                }

                // Each address is both a resolver and a /32 route; these two routes are the only
                // ones added, so only traffic to those two hosts enters the tunnel.
                for (route in dnsRoutes) {
                    vpnBuilder.addDnsServer(InetAddress.getByName(route))
                    vpnBuilder.addRoute(InetAddress.getByName(route), 32)
                    Logger.instance.info("VpnService[START]: Added DNS Route to VPN: %s", route)
                }

                try {
                    // establish() returns null when the app lacks VPN permission; an exception is
                    // caught here, so both cases end in the null branch.
                    vpnInterface = vpnBuilder.establish()
                    Logger.instance.info("VpnService[START]: vpnBuilder.establish() successful")
                } catch (t: Throwable) {
                    Logger.instance
                        .error(t, "VpnService[START]: Exception when establishing VPN: %s",
                                t.message)
                }

                // Both steps are recorded only on success, so the stopper closes the interface
                // only if one was actually made.
                if (vpnInterface != null) {
                    completedSteps.add(Step.ESTABLISH_NETWORK_SUCCEEDED)
                    completedSteps.add(Step.ESTABLISH_NETWORK_ATTEMPTED)
                    vpnInterfaceSucceeded = true
                } else {
                    Logger.instance
                        .error("VpnService[START]: Establish VPN: null interface. Check permission.")
                }

                // --- End of establishNetwork()

                if (abortIfFailed(vpnInterfaceSucceeded)) return@withContext

                // Start TMS on the detached VPN file descriptor.
                var tmsSucceeded = false
                // detachFd gives up ownership of the descriptor, so closing the wrapper later no
                // longer closes the tunnel the native side is using.
                vpnInterface?.let {
                    Logger.instance.info("VpnService[START]: Starting TMS.")
                    val detachedFd = it.detachFd()

                    try {
                        // Once this succeeds, MANTICORE_TMS_STARTED makes every later stop call
                        // stopTMS.
                        ManticoreTMSNativeWrapper.startTMS(this@CoroutinePoweredVpnService, detachedFd)
                        completedSteps.add(Step.MANTICORE_TMS_STARTED)
                        tmsSucceeded = true
                    } catch (e: Throwable) {
                        Logger.instance.error(e, "Exception calling native TMS function")
                        // The native side did not take the descriptor, and the detached wrapper no
                        // longer closes it, so it is closed here.
                        ParcelFileDescriptor.adoptFd(detachedFd).close()
                        analyticsProxy.logEventWithParams("ce_vpn_tms_failure",
                            "error_message" to (e.message
                                ?: "Unknown exception while calling TMS JNI function")
                        )
                    }
                } ?: Logger.instance
                    .warn("VpnService[START]: VPN interface was null, cannot establish VPN.")

                // Returning here skips nothing more inside the block but leaves the check below to
                // fail.
                if (abortIfFailed(tmsSucceeded)) return@withContext
            }
            // A failed step has torn the start down above (abortIfFailed): the caller must not
            // report STARTED, so the start ends in its failure path.
            check(completedSteps.contains(Step.MANTICORE_TMS_STARTED)) { "VPN start did not complete" }
        }

        /**
         * If this call wasn't successful stop processing
         */
        private fun abortIfFailed(successful: Boolean): Boolean {
            // Tears down whatever steps have completed and then returns true.
            if (!successful) {
                // Undoes whatever completedSteps records, then returns true so the caller leaves
                // the startup block; start() then throws, as the start failed.
                VpnServiceStopper().stop()
                return true
            } else {
                // This context is serviceJob plus the dispatcher, so it throws
                // CancellationException once onDestroy has cancelled serviceJob, stopping the
                // start at its next step.
                coroutineContext.ensureActive()
                return false
            }
        }

        /**
         * Runs getprop and returns the first output line, or null when there is no output or the
         * call throws; the process is not waited on.
         */
        private fun getSystemProperty(name: String): String? {
            try {
                val p = Runtime.getRuntime().exec(arrayOf("/system/bin/getprop", name))
                return BufferedReader(InputStreamReader(p.inputStream))
                    .use { reader -> reader.readLine() }
            } catch (t: Throwable) {
                Logger.instance.warn(t, "Exception getting system property %s", name)
                return null
            }
        }
    }

    internal inner class VpnServiceStopper {

        /**
         * Undoes recorded steps in reverse: the native engine stops before its interface is
         * closed, and the set is then cleared so a repeated stop does nothing.
         */
        fun stop() {
            Logger.instance.info("VpnService[STOP]: Starting stop(thread=%s)",
                    Thread.currentThread().name)

            if (completedSteps.contains(Step.MANTICORE_TMS_STARTED)) {
                Logger.instance.info("VpnService[STOP]: Starting stopManticoreTMS()")
                try {
                    // A failure is logged and reported to analytics; closing the interface still
                    // follows.
                    ManticoreTMSNativeWrapper.stopTMS()
                } catch (e: Throwable) {
                    Logger.instance.error(e, "Exception calling native TMS function")
                    analyticsProxy.logEventWithParams("ce_vpn_tms_failure",
                        "error_message" to (e.message
                            ?: "Unknown exception while calling TMS JNI function")
                    )
                }
            }

            if (completedSteps.contains(Step.ESTABLISH_NETWORK_SUCCEEDED)) {
                Logger.instance.info("VpnService[STOP]: Starting shutdownConnection()")
                vpnInterface?.let {
                    try {
                        // If close throws, vpnInterface stays set, but the steps are still cleared
                        // below, so no later stop tries to close it again.
                        it.close()
                        vpnInterface = null
                    } catch (e: Throwable) {
                        Logger.instance
                            .error(e,
                                    "VpnService[STOP]: failed closing VPN interface: '${e.message}'")
                    }
                }
            }
            completedSteps.clear()
        }
    }

    /**
     * Resets the external filter, then the native engine; a native failure is only logged and
     * reported, and the start goes on.
     */
    private fun clearDohCaches() {
        Logger.instance.info("VpnService[RUN]: Clearing DoH Caches")
        externalFilterService.resetService()
        try {
            ManticoreTMSNativeWrapper.resetTMS()
        } catch (e: Throwable) {
            Logger.instance.error(e, "Exception calling native TMS function")
            analyticsProxy.logEventWithParams("ce_vpn_tms_failure",
                "error_message" to
                        (e.message ?: "Unknown exception while calling TMS JNI function")
            )
        }
    }

    /**
     * Asks the local repository first and calls externalFilterService only for a Neutral result;
     * for example a domain with a local block type returns BlockAllowResult(type, null) without an
     * external call. Any exception gives Neutral.
     */
    internal suspend fun lookupBlockStatus(userName: String, domain: String): BlockAllowResult {
        return try {
            val local = blockAllowListRepository.getBlockTypeForDomain(userName, domain)
            if (local == BlockAllowListRepository.BlockType.Neutral) {
                val external = externalFilterService.invoke(domain)
                Logger.instance.debug("VpnService[RUN]: BLOCK_STATUS for domain from" +
                        " DoH: %s", domain, external)

                external
            } else {
                Logger.instance.debug("VpnService[RUN]: BLOCK_STATUS for domain: '%s' = '%s'",
                        domain, local)
                BlockAllowResult(local, null)
            }
        } catch (t: Throwable) {
            Logger.instance.error(t, "VpnService[RUN]: Exception while looking up local block " +
                    "status for '%s'.", domain)
            BlockAllowResult(BlockAllowListRepository.BlockType.Neutral, null)
        }
    }

    /**
     * Synchronized on the instance, the same monitor as launchStartService and the restart and
     * stop blocks, so status writes from coroutines do not race those checks.
     */
    @Synchronized
    internal fun setStatus(newStatus: VpnStatus) {
        status = newStatus
    }

    /** Read by VpnServiceClient through the bound LocalBinder. */
    @Synchronized
    fun getStatus(): VpnStatus = status
}
