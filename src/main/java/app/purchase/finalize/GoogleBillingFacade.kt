/*
 * Carries one subscription purchase through Google Play Billing as a chain of callbacks on one
 * listener object. After the client connects, onBillingSetupFinished queries the single SKU stored
 * in preferences. onSkuDetailsResponse then accepts exactly that SKU and launches the purchase
 * screen on the current activity. onPurchasesUpdated saves the first purchase as a JSON payload
 * and enqueues the finalize worker. Each step emits a FinalizeFlowState through updateStatus, and
 * every ending branch goes through shutdown, which ends the connection and clears active. Nothing
 * here assigns billingClient, so it is set from outside, with this object registered as its
 * listeners.
 */
package app.purchase.finalize

import analytics.AnalyticsLogger
import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.obridex.androidservice.CEApplication
import com.google.gson.Gson
import app.coroutine.AppCoroutineScopeProvider
import app.di2.ForegroundAppResolver
import com.obridex.androidservice.iap.GooglePurchaseData
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch
import app.preferences.PreferenceRepository
import timber.log.Timber

/**
 * As a singleton, its billingClient, active and possibleSkuWithSkuDetails are shared by every
 * caller. Implementing all three listener interfaces lets one object receive the setup, SKU
 * details and purchase callbacks.
 */
@Singleton
class GoogleBillingFacade @Inject constructor(
    val context: Context,
    val preferenceRepository: PreferenceRepository,
    val finalizePurchaseWorkerStarter: FinalizePurchaseScheduler,
    val memberSignUpProcessStatusRepository: SignUpStatusHolder,
    val appCoroutineScopeProvider: AppCoroutineScopeProvider,
    val analyticsProxy: AnalyticsLogger,
    val topAppDetector: ForegroundAppResolver
) : BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * Null until assigned from outside. If it is still null, the SKU query is skipped and the flow
     * stays at QUERY_SKU_DETAILS_STARTED, the launch returns null and ends as FLOW_START_FAILED,
     * and shutdown skips endConnection.
     */
    var billingClient: BillingClient? = null
    /**
     * Exposed as a plain field for Java callers; within this class only shutdown writes it, always
     * to false.
     */
    @JvmField var active = false
    /**
     * Reading it before onSkuDetailsResponse assigns it throws
     * UninitializedPropertyAccessException. It holds either the configured SKU mapped to its
     * details, or nothing after a mismatched response.
     */
    lateinit var possibleSkuWithSkuDetails: Map<String, SkuDetails>

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        // Read here and again at the map lookup below; if the preference changes between the two
        // reads, the lookup misses and the flow ends with CANNOT_START_NO_SKUS.
        val sku = preferenceRepository.getGoogleIapSubscriptionSku()

        // Play Billing response codes: -2 FEATURE_NOT_SUPPORTED, 1 USER_CANCELED, 7
        // ITEM_ALREADY_OWNED and 8 ITEM_NOT_OWNED end as USER_RELATED, while -1 and 2 to 6 end as
        // SERVER_RELATED. Only 0 (OK) goes on to the purchase.
        when (responseCode) {
            -2, 1, 7, 8 -> {
                Timber.e("onSkuDetailsResponse unexpected error: responseCode=%s, debugMessage='%s'", responseCode, debugMessage)
                shutdown(FinalizeFlowState.GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_USER_RELATED)
                return
            }
            -1, 2, 3, 4, 5, 6 -> {
                Timber.e("onSkuDetailsResponse error: responseCode=%s, debugMessage='%s'", responseCode, debugMessage)
                shutdown(FinalizeFlowState.GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_SERVER_RELATED)
                return
            }
            0 -> {
                // Only a list of exactly one SkuDetails whose sku equals the stored one passes. A
                // null list, an empty list, two entries, or one entry for another SKU all end as
                // WRONG_SKU_COUNT.
                val valid = skuDetailsList != null && skuDetailsList.size == 1 &&
                    skuDetailsList.first().sku == sku
                if (valid) {
                    val foundSkuDetails = skuDetailsList!!.first()
                    this.possibleSkuWithSkuDetails = mapOf(sku to foundSkuDetails)
                    updateStatus(FinalizeFlowState.GOOGLE_BILLING_QUERY_SKU_DETAILS_COMPLETED)
                    Timber.i("onSkuDetailsResponse: found SkuDetails for '%s'", sku)
                    val client = billingClient
                    // A null client passes this check. The launch below is then skipped by the
                    // safe call, and the null result ends the flow as FLOW_START_FAILED.
                    if (client != null && !client.isReady) {
                        shutdown(FinalizeFlowState.GOOGLE_BILLING_FLOW_CANNOT_START_NOT_READY)
                        return
                    }
                    // launchBillingFlow starts the purchase screen from this activity, so without a
                    // current activity the flow cannot begin.
                    val topApp = topAppDetector.context.applicationContext as CEApplication
                    val activity: Activity? = topApp.currentActivity?.get()
                    if (activity == null) {
                        shutdown(FinalizeFlowState.GOOGLE_BILLING_FLOW_CANNOT_START_NO_PARENT_ACTIVITY)
                        return
                    }

                    val skuDetails = possibleSkuWithSkuDetails[preferenceRepository.getGoogleIapSubscriptionSku()]
                    if (skuDetails != null) {
                        val billingFlowParams2 = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()

                        val billingResult2 = billingClient?.launchBillingFlow(activity, billingFlowParams2)
                        // Only code 0 counts as started, and the client stays connected. The
                        // purchase outcome arrives later through onPurchasesUpdated, which ends
                        // the flow.
                        if (billingResult2 != null && billingResult2.responseCode == 0) {
                            updateStatus(FinalizeFlowState.GOOGLE_BILLING_FLOW_STARTED_SUCCESSFULLY)
                            return
                        } else {
                            Timber.e("billingClient.launchBillingFlow responseCode=%s, debug='%s'", billingResult2?.responseCode, billingResult2?.debugMessage)
                            shutdown(FinalizeFlowState.GOOGLE_BILLING_FLOW_START_FAILED)
                            return
                        }
                    } else {
                        shutdown(FinalizeFlowState.GOOGLE_BILLING_FLOW_CANNOT_START_NO_SKUS)
                        return
                    }
                } else {
                    // Cleared so that no details from an earlier successful query survive a
                    // mismatched answer.
                    possibleSkuWithSkuDetails = emptyMap()
                    Timber.e(
                        "onSkuDetailsResponse: Expected SKU for '%s', Found SkuDetails size=%s. Check to see if the SKUs you requested are correctly published in the Google Play Console.",
                        sku,
                        skuDetailsList?.size
                    )
                    shutdown(FinalizeFlowState.GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_WRONG_SKU_COUNT)
                    return
                }
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Timber.d("onBillingSetupFinished(): responseCode=%s, debugMessage='%s', isReady=%s", billingResult.responseCode, billingResult.debugMessage, billingClient?.isReady)
        // Only 0 (OK) goes on to the query; any other setup result emits CONNECTION_FAILED and
        // ends the flow.
        when (billingResult.responseCode) {
            0 -> {
                updateStatus(FinalizeFlowState.GOOGLE_BILLING_CLIENT_CONNECTED)
                val productId = preferenceRepository.getGoogleIapSubscriptionSku()
                // The query lists a single SKU, which is why onSkuDetailsResponse accepts only a
                // one-element answer.
                val skuList = ArrayList(listOf(productId))
                updateStatus(FinalizeFlowState.GOOGLE_BILLING_QUERY_SKU_DETAILS_STARTED)
                // The response arrives on the main thread through onSkuDetailsResponse; a client
                // that is not ready answers it with an error code.
                billingClient?.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build(), this)
            }
            else -> {
                val action = FinalizeFlowState.GOOGLE_BILLING_CLIENT_CONNECTION_FAILED
                updateStatus(action)
                shutdown(action)
                return
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val responseCode = result.responseCode
        val debugMessage = result.debugMessage
        when (responseCode) {
            0 -> {
                if (purchases != null) {
                    // Only the first purchase is used. A null or empty list falls through to
                    // shutdown with INACTIVE.
                    purchases.firstOrNull()?.let { purchase ->
                        val package_name = purchase.packageName
                        val tokenOrPurchaseToken = purchase.purchaseToken

                        val productIds = purchase.skus

                        // Throws NoSuchElementException if the purchase carries no SKU, before
                        // anything is stored or the worker is enqueued.
                        val skuHead = productIds.first()

                        val finalizePurchase = GooglePurchaseData(
                            purchaseToken = tokenOrPurchaseToken,
                            subscriptionPlanId = skuHead,
                            packageName = package_name
                        )

                        Timber.d("onPurchasesUpdated: incoming purchase='%s'", purchase.toString())
                        val finalizePurchaseJson = Gson().toJson(finalizePurchase)
                        // The payload is stored before the worker is enqueued, so it is in
                        // preferences by the time the worker is scheduled.
                        preferenceRepository.setGoogleIapFinalizePayload(finalizePurchaseJson)

                        analyticsProxy.logEvent("ce_ui_signup_iap_purchase_completed")
                        finalizePurchaseWorkerStarter.enqueueWorker()
                        // The billing connection is ended as soon as the worker is enqueued;
                        // FINALIZE_WORKER_STARTED is the last state this class emits for the
                        // purchase.
                        shutdown(FinalizeFlowState.FINALIZE_WORKER_STARTED)
                        return
                    }
                }
                // Reached when code 0 arrives with no purchases.
                shutdown(FinalizeFlowState.INACTIVE)
            }
            1 -> {
                shutdown(FinalizeFlowState.GOOGLE_BILLING_FLOW_USER_CANCELED)
            }
            7 -> {
                shutdown(FinalizeFlowState.GOOGLE_BILLING_FLOW_USER_ALREADY_SUBSCRIBED)
            }
            else -> {
                Timber.e("onPurchasesUpdated: 'else' responseCode=%s, debugMessage='%s', size=%s", responseCode, debugMessage, purchases?.size)
                shutdown(FinalizeFlowState.GOOGLE_BILLING_FLOW_GENERAL_ERROR)
            }
        }
    }

    /**
     * Every ending branch calls this. It keeps billingClient assigned, so a later call ends the
     * same client again.
     */
    fun shutdown(action: FinalizeFlowState) {
        Timber.i("GoogleBillingFacade.shutdown()")
        val client = billingClient
        if (client != null) {
            // Ends the billing client connection and releases its service binding and executor.
            client.endConnection()
        }
        // Releasing the client does not throw, so active is always cleared and the action always
        // emitted.
        this.active = false
        updateStatus(action)
    }

    fun updateStatus(status: FinalizeFlowState) {
        // launch returns at once and emit runs in the app scope, so callers never wait for
        // collectors. The order in which two calls' states reach the flow depends on that scope's
        // dispatcher.
        appCoroutineScopeProvider.scope.launch { memberSignUpProcessStatusRepository.signUpStatus.emit(status) }
    }

    override fun onBillingServiceDisconnected() {
        // Losing the service connection ends the flow at any stage, even after the purchase screen
        // has started; no reconnect is attempted here.
        shutdown(FinalizeFlowState.GOOGLE_BILLING_CLIENT_CONNECTION_DISCONNECTED)
    }
}
