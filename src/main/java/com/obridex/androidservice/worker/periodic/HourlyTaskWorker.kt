/*
 * Runs a periodic WorkManager job when stored credentials exist. It re-authenticates the user,
 * uploads health-check telemetry for the time since the last report, and shuts down
 * inactive-account features when screen accountability is off. The nested factory builds each
 * worker from javax.inject Providers, calling get() once per dependency for every worker it
 * creates. Authentication failures are logged, and only invalid credentials set an error flag in
 * preferences.
 */
package com.obridex.androidservice.worker.periodic

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.auth.AccountStatus
import app.auth.CommonAuthenticator
import app.auth.CurrentAuthenticationCredentialsProvider
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import app.startup.InactiveAccountFeatureShutdownExecutor
import app.timestamp.TimestampRange
import app.worker.WorkerFactoryEntry
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import app.coroutine.IoCoroutineDispatcherProvider
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.withContext
import logging.Logger
import result.RetrievalResult
import telemetry.TelemetryEntryBuilder
import telemetry.TelemetryUploader

class HourlyTaskWorker(appContext: Context, params: WorkerParameters,
    private val currentAuthenticationCredentialsProvider: CurrentAuthenticationCredentialsProvider,
    private val commonAuthenticator: CommonAuthenticator,
    private val preferenceRepository: PreferenceRepository,
    private val healthCheckTelemetryPayloadBuilder: TelemetryEntryBuilder,
    private val telemetryUploadService: TelemetryUploader,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val inactiveAccountFeatureShutdownExecutor: InactiveAccountFeatureShutdownExecutor,
    private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider)
    : CoroutineWorker(appContext, params) {

    /**
     * Maps the authenticator result into the same RetrievalResult shape. A success passes its
     * value through, and a RequestOutcome is logged and then carries the AccountStatus reason
     * back.
     */
    private suspend fun updateUserData(
        credentials: AuthenticationCredentials): RetrievalResult<AccountStatus, AuthenticationCredentials> {

        Logger.info("HourlyTaskWorker: calling commonAuthenticator.invoke(username=%s)",
            credentials.username)

        val credentialsResult = commonAuthenticator(credentials)

        return when (credentialsResult) {
            is RetrievalResult.RetrievalSuccess -> RetrievalResult.RetrievalSuccess(
                credentialsResult.value)
            is RetrievalResult.RequestOutcome -> {
                val invalidCredentialsReason = credentialsResult.value

                if (invalidCredentialsReason == AccountStatus.INVALID_CREDENTIALS) {
                    Logger.error("Invalid creds on user data update for '%s'",
                        credentials.username)
                    // Only INVALID_CREDENTIALS records an authentication error; every other status
                    // is just logged.
                    preferenceRepository.setHasAuthenticationError(true)
                } else {
                    Logger.error("%s error on user data update for '%s'",
                    invalidCredentialsReason, credentials.username)
                }

                RetrievalResult.RequestOutcome(credentialsResult.value)
            }
        }

    }

    /**
     * Holds Providers instead of instances, so each createWorker call obtains its dependencies at
     * the moment the worker is built.
     */
    class HourlyTaskWorkerFactory @Inject constructor(
        private val currentAuthenticationCredentialsProvider:
            Provider<CurrentAuthenticationCredentialsProvider>,
        private val commonAuthenticator: Provider<CommonAuthenticator>,
        private val preferenceRepository: Provider<PreferenceRepository>,
        private val healthCheckTelemetryPayloadBuilder: Provider<TelemetryEntryBuilder>,
        private val telemetryUploadService: Provider<TelemetryUploader>,
        private val userPreferenceRepositoryProvider: Provider<UserPreferenceRepositoryProvider>,
        private val inactiveAccountFeatureShutdownExecutor: Provider<InactiveAccountFeatureShutdownExecutor>,
        private val ioCoroutineDispatcherProvider: Provider<IoCoroutineDispatcherProvider>)
        : WorkerFactoryEntry {

        override fun createWorker(appContext: Context, params: WorkerParameters): ListenableWorker {
            return HourlyTaskWorker(appContext, params,
                currentAuthenticationCredentialsProvider.get(),
                commonAuthenticator.get(),
                preferenceRepository.get(),
                healthCheckTelemetryPayloadBuilder.get(),
                telemetryUploadService.get(),
                userPreferenceRepositoryProvider.get(),
                inactiveAccountFeatureShutdownExecutor.get(),
                ioCoroutineDispatcherProvider.get())
        }

    }

    override suspend fun doWork(): Result {

        // The IO dispatcher covers the authentication call, the telemetry upload and the
        // preference reads.
        withContext(ioCoroutineDispatcherProvider.dispatcher) {

            // With no stored credentials the whole body is skipped, including the feature-shutdown
            // check below.
            currentAuthenticationCredentialsProvider.getCredentials()?.let { credentials ->

                val updateCredentialsResult = updateUserData(credentials)

                // Telemetry is uploaded only after a successful authentication.
                if (updateCredentialsResult is RetrievalResult.RetrievalSuccess) {

                    // Builds the range from the last reported timestamp up to now and passes it to
                    // the payload builder. For example, a last report at 1,000,000 ms and a
                    // current time of 4,600,000 ms give a one-hour window.
                    val payloadInTimeRange = preferenceRepository
                        .currentTimestamp()
                        .let { currentTimestamp ->
                            TimestampRange(
                                preferenceRepository.getLastTelemetryReportedTimestampMillis(),
                                currentTimestamp)
                        }
                        .let(healthCheckTelemetryPayloadBuilder::invoke)

                    telemetryUploadService(payloadInTimeRange)

                }

                // Missing user preferences count as disabled
                val userPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository()
                val isScreenAccountabilityEnabled = if (userPreferences.present) {
                    userPreferences.value.isScreenAccountabilityEnabled
                } else {
                    false
                }

                // Runs whatever the authentication outcome was, so a failed login still shuts
                // features down when accountability is disabled or preferences are missing.
                if (!isScreenAccountabilityEnabled) {
                    inactiveAccountFeatureShutdownExecutor.shutdown()
                }

            }

        }

        // Returned even when authentication fails, so a completed run is never retried by
        // WorkManager.
        return Result.success()
    }

}
