/*
 * A background job that reads a stored JSON purchase payload, signs in with the most recent
 * sign-up username and password, and finalizes the purchase with the credentials that sign-in
 * returns. It then stores the credentials returned by finalization as the signed-in user and
 * starts monitoring. The steps run in a fixed order because each needs the previous result. Every
 * failing stage emits its own FinalizeFlowState to SignUpStatusHolder.signUpStatus and returns a
 * WorkManager failure, so observers learn why the job stopped.
 */
package com.obridex.androidservice.iap

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.auth.CommonAuthenticator
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Provider
import logging.Logger
import app.monitor.AppMonitor
import app.monitor.MonitorState
import app.preferences.PreferenceRepository
import app.purchase.finalize.FinalizeFlowState
import app.purchase.finalize.FinalizePurchaseData
import app.purchase.finalize.FinalizePurchaseService
import app.purchase.finalize.SignUpStatusHolder
import result.RetrievalResult
import app.worker.WorkerFactoryEntry

/**
 * A worker that is triggered when we need to finish finalizing a user from an IAP (In App Purchase).
 * This worker will work in the background to do a few things:
 *
 * - Sign into the home account of the purchaser, using the username and password stored in
 *   [PreferenceRepository].
 * - Finalize the purchase for that account.
 * - Login to the user's newly created account, by updating those two preferences (there's no API call).
 * - Kick off the monitoring machinery.
 */
class FinalizePurchaseWorker(
    appContext: Context,
    params: WorkerParameters,
    private val finalizePurchaseService: FinalizePurchaseService,
    private val authenticationService: CommonAuthenticator,
    private val preferenceRepository: PreferenceRepository,
    private val appMonitorState: MonitorState,
    private val appMonitor: AppMonitor,
    private val memberSignUpProcessStatusRepository: SignUpStatusHolder
) : CoroutineWorker(appContext, params) {

    /**
     * Calls get() on each Provider only when createWorker runs, so dependencies are resolved per
     * worker instance rather than when the factory is injected.
     */
    class Factory @Inject constructor(
        private val finalizePurchaseService: Provider<FinalizePurchaseService>,
        private val authenticationService: Provider<CommonAuthenticator>,
        private val preferenceRepository: Provider<PreferenceRepository>,
        private val appMonitorState: Provider<MonitorState>,
        private val appMonitor: Provider<AppMonitor>,
        private val memberSignUpProcessStatusRepo: Provider<SignUpStatusHolder>
    ) : WorkerFactoryEntry {

        override fun createWorker(appContext: Context, params: WorkerParameters) = FinalizePurchaseWorker(
            appContext,
            params,
            finalizePurchaseService.get(),
            authenticationService.get(),
            preferenceRepository.get(),
            appMonitorState.get(),
            appMonitor.get(),
            memberSignUpProcessStatusRepo.get()
        )
    }

    override suspend fun doWork(): Result {
        val inputJson = preferenceRepository.getGoogleIapFinalizePayload()
        // A malformed payload throws here and is logged. Gson also returns null without throwing
        // for null or empty input. Both cases end at the BAD_INPUT_DATA failure below.
        val finalizePurchaseData: FinalizePurchaseData? = try {
            Logger.d("Received inputJson to finalize, '%s'", inputJson)
            Gson().fromJson(inputJson, FinalizePurchaseData::class.java)
        } catch (e: Exception) {
            Logger.e(e, "Could not parse incoming finalize purchase input JSON, '%s'", inputJson)
            null
        }
        Logger.d("Starting Finalize Worker for input data '%s'", finalizePurchaseData)

        if ( finalizePurchaseData == null ) {
            return failureWithStatus(FinalizeFlowState.FINALIZE_WORKER_FAILED_BAD_INPUT_DATA)
        }

        val authenticationCredentials = AuthenticationCredentials(
            username = preferenceRepository.getMostRecentSignUpUsername(),
            password = preferenceRepository.getMostRecentSignUpPassword()
        )
        val authenticationResult = authenticationService.authenticate(authenticationCredentials)

        // Any RequestOutcome returns from doWork at once, so neither finalization nor the progress
        // emit below runs without authenticated credentials.
        val validAuthenticationCredentials: AuthenticationCredentials = when(authenticationResult) {
            is RetrievalResult.RequestOutcome -> return failureWithStatus(FinalizeFlowState.FINALIZE_WORKER_FAILED_AUTHENTICATION)
            is RetrievalResult.RetrievalSuccess -> authenticationResult.value
        }

        // Emitted only after authentication succeeds, marking that the job has moved past sign-in.
        memberSignUpProcessStatusRepository.signUpStatus.emit(FinalizeFlowState.FINALIZE_WORKER_AUTHENTICATED_NEW_USER)

        val finalizePurchaseResult = finalizePurchaseService.finalizePurchase(
            validAuthenticationCredentials,
            finalizePurchaseData
        )

        // Finalization yields a new set of credentials. These, not the ones used to authenticate,
        // become the stored signed-in user.
        val newAuthenticationCredentials: AuthenticationCredentials = when(finalizePurchaseResult) {
            is RetrievalResult.RequestOutcome -> return failureWithStatus(FinalizeFlowState.FINALIZE_WORKER_FAILED_FINALIZE)
            is RetrievalResult.RetrievalSuccess -> finalizePurchaseResult.value
        }

        val result = successWithStatus(newAuthenticationCredentials)
        // If getOrNull yields null, the fallback emits UNCAUGHT_FAILURE and returns failure
        // instead.
        return RetrievalResult.RetrievalSuccess(result).getOrNull()
            ?: failureWithStatus(FinalizeFlowState.FINALIZE_WORKER_UNCAUGHT_FAILURE)
    }

    /**
     * The status is emitted before returning, so any collector sees the cause while WorkManager
     * records the work as failed without retrying it.
     */
    private suspend fun failureWithStatus(status: FinalizeFlowState): Result {
        memberSignUpProcessStatusRepository.signUpStatus.emit(status)
        return Result.failure()
    }
    /**
     * Emits success before the preference writes, so a collector reacting to
     * FINALIZED_SUCCESSFULLY may run before the new user is stored as signed in.
     */
    private suspend fun successWithStatus(credentials: AuthenticationCredentials): Result {
        Logger.d("FinalizePurchaseWorker: last success block, initiating sign in")
        memberSignUpProcessStatusRepository.signUpStatus.emit(FinalizeFlowState.FINALIZE_WORKER_FINALIZED_SUCCESSFULLY)
        // Sign in directly here by storing the new credentials.
        preferenceRepository.run {
            setUser(credentials.username)
            setTextPassword(credentials.password)
            setSignedIn(true)
        }
        // Each flag is set under its own lock on the shared MonitorState instance. Another thread
        // synchronizing on it can therefore see setupComplete true while monitoringActive is still
        // unset.
        synchronized(appMonitorState) {
            appMonitorState.setupComplete = true
        }
        synchronized(appMonitorState) {
            appMonitorState.monitoringActive = true
        }
        // Monitoring starts only after both flags are set and the credentials are stored.
        appMonitor.startMonitoring()

        return Result.success()
    }
}
