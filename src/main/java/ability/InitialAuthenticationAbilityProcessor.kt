/*
 * Runs a one-time sign-in after setup is flagged complete, then clears that flag so later calls
 * return success without contacting the backend. The flag lives on the shared MonitorState and is
 * read and written under a lock on that object. doInitialAuthentication builds credentials from
 * the stored user and password and authenticates. On success it also fetches the server time, and
 * registers the device if no installation UUID is stored. process returns success whatever the
 * sign-in result; a failure only changes stored preferences and the log.
 */
package ability

import app.auth.AccountStatus
import app.auth.CommonAuthenticator
import app.monitor.MonitorState
import app.preferences.PreferenceRepository
import app.timesync.ServerTimeCheck
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import deviceregistration.DeviceRegistrar
import javax.inject.Inject
import logging.Logger
import result.RetrievalResult

class InitialAuthenticationAbilityProcessor
@Inject constructor(
    private val preferenceRepository: PreferenceRepository,
    private val appMonitorState: MonitorState,
    private val commonAuthenticator: CommonAuthenticator,
    private val serverTimeCheck: ServerTimeCheck,
    private val deviceRegistrar: DeviceRegistrar,
) : ScreenstateOutcomes {
    suspend fun process(): RetrievalResult<MonitorState.BlockReason, Unit> {
        val app = appMonitorState
        var setupComplete = false
        // The flag is read under the MonitorState lock, the same lock used when it is cleared
        // below.
        synchronized(app) {
            setupComplete = app.setupComplete
        }

        // With setup not flagged complete there is nothing to do, so the caller is not blocked.
        if (!setupComplete) {
            return ScreenstateOutcomes.UnitOutcome.SUCCESS
        }
        val startTime = System.currentTimeMillis()
        doInitialAuthentication()
        val delta = System.currentTimeMillis() - startTime

        val app2 = appMonitorState
        // The flag is cleared only after authentication returns. If doInitialAuthentication
        // throws, the flag stays set and the next call tries again.
        synchronized(app2) {
            appMonitorState.setupComplete = false
        }
        Logger.debug("InitialAuthenticationAbilityProcessor took: %d ms", delta)
        return ScreenstateOutcomes.UnitOutcome.SUCCESS
    }

    @Suppress("ComplexCondition")
    suspend fun doInitialAuthentication() {
        val creds =
            AuthenticationCredentials(preferenceRepository.getUser(), preferenceRepository.getTextPassword())
        val authResult = commonAuthenticator.authenticate(creds)
        if (authResult is RetrievalResult.RetrievalSuccess) {
            // With the backend reached, the start-up's other calls follow: the server time offset,
            // and the device registration until an installation UUID is stored.
            serverTimeCheck()
            if (preferenceRepository.getInstallationUuid().isBlank()) {
                deviceRegistrar()
            }
        }
        when (authResult) {
            is RetrievalResult.RetrievalSuccess -> RetrievalResult.RetrievalSuccess(authResult.value)
            is RetrievalResult.RequestOutcome -> {
                val accountStatus = authResult.value

                // Only these two statuses set the stored authentication error. Any other failure
                // status is just logged.
                if (accountStatus == AccountStatus.INVALID_CREDENTIALS || accountStatus == AccountStatus.ILLEGAL_INPUT
                ) {
                    preferenceRepository.setHasAuthenticationError(true)
                }

                Logger.warn("Authentication Error InitialAuthenticationAbilityProcessor(): '%s'", accountStatus)
                RetrievalResult.RequestOutcome(accountStatus)
            }
        }
    }
}
