/*
 * Carries one subscription purchase through a billing client of type u1.a_2 as a chain of
 * callbacks on one listener object. Given a result whose a is 0, b emits CONNECTED and sends a
 * query for the single SKU stored in preferences with this object as its listener. a then checks
 * the returned list and calls launchFlow. launchFlow gates the request on the client's flags,
 * packs it into a Bundle, waits up to 5000 ms for a reply and starts ProxyBillingActivity with the
 * returned BUY_INTENT. c stores the first purchase as a FinalizePurchaseData JSON payload and
 * starts the finalize worker. Each step emits an Action, and every ending branch goes through
 * shutdown.
 */
package app.purchase.finalize

import analytics.AnalyticsLogger
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obridex.androidservice.CEApplication
import com.google.gson.Gson
import coroutine.AppCoroutineScopeProvider
import app.di2.ForegroundAppResolver
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.launch
import app.preferences.PreferenceRepository

/**
 * The single instance overrides a, b, c and d from the three interfaces, and these share
 * billingClient, active and possibleSkuWithSkuDetails.
 */
class GoogleBillingFacade(
    val context: Context,
    val preferenceRepository: PreferenceRepository,
    val finalizePurchaseWorkerStarter: FinalizePurchaseScheduler,
    val memberSignUpProcessStatusRepository: SignUpStatusHolder,
    val appCoroutineScopeProvider: AppCoroutineScopeProvider,
    val analyticsProxy: AnalyticsLogger,
    val topAppDetector: ForegroundAppResolver
) : u1.b_2, u1.g_2, u1.f_2 {
    /**
     * Null until assigned from outside. While it is null, b sends no query, launchFlow returns
     * null, and shutdown skips the release steps.
     */
    var billingClient: u1.a_2? = null
    var active = false
    /**
     * Reading it before a has assigned it throws UninitializedPropertyAccessException. It holds
     * either one entry, the stored SKU mapped to its details, or nothing.
     */
    lateinit var possibleSkuWithSkuDetails: Map<String, SkuDetails>

    /**
     * The list arrives untyped, and each element used is cast to SkuDetails, so an element of
     * another type throws ClassCastException.
     */
    override fun a(billingResult: u1.e_2, skuDetailsList: ArrayList<*>?) {
        val responseCode = billingResult.a
        val debugMessage = billingResult.b

        val sku = preferenceRepository.getPurchaseSku()

        // -2, 1, 7 and 8 end the flow as USER_RELATED, and -1 and 2 through 6 as SERVER_RELATED.
        // Only 0 goes on to the checks and the launch.
        when (responseCode) {
            -2, 1, 7, 8 -> {
                da.a_2.a.e("onSkuDetailsResponse unexpected error: responseCode=%s, debugMessage='%s'", responseCode, debugMessage)
                shutdown(Action.GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_USER_RELATED)
                return
            }
            -1, 2, 3, 4, 5, 6 -> {
                da.a_2.a.e("onSkuDetailsResponse error: responseCode=%s, debugMessage='%s'", responseCode, debugMessage)
                shutdown(Action.GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_SERVER_RELATED)
                return
            }
            0 -> {
                // The match uses the productId string read from the entry's b object. Exactly one
                // entry carrying the stored SKU passes; a null list, an empty list, or two entries
                // end as WRONG_SKU_COUNT.
                val valid = skuDetailsList != null && skuDetailsList.size == 1 &&
                    (skuDetailsList.first() as SkuDetails).b.optString("productId") == sku
                if (valid) {
                    val foundSkuDetails = skuDetailsList!!.first() as SkuDetails
                    this.possibleSkuWithSkuDetails = mapOf(sku to foundSkuDetails)
                    updateStatus(Action.GOOGLE_BILLING_QUERY_SKU_DETAILS_COMPLETED)
                    da.a_2.a.j("onSkuDetailsResponse: found SkuDetails for '%s'", sku)
                    val client = billingClient
                    // A null client passes this check and reaches launchFlow, which returns null
                    // for it, ending the flow as FLOW_START_FAILED.
                    if (client != null && !client.r()) {
                        shutdown(Action.GOOGLE_BILLING_FLOW_CANNOT_START_NOT_READY)
                        return
                    }
                    // The application context must be a CEApplication or the cast throws. A null
                    // currentActivity or a null get() result ends the flow as NO_PARENT_ACTIVITY.
                    val topApp = topAppDetector.context.applicationContext as CEApplication
                    val activity: Activity? = topApp.currentActivity?.get()
                    if (activity == null) {
                        shutdown(Action.GOOGLE_BILLING_FLOW_CANNOT_START_NO_PARENT_ACTIVITY)
                        return
                    }

                    // Looked up with a fresh preference read; if the stored SKU changed since the
                    // read at the top, the lookup misses and the flow ends as NO_SKUS.
                    val skuDetails = possibleSkuWithSkuDetails[preferenceRepository.getPurchaseSku()]
                    if (skuDetails != null) {
                        val productsList = ArrayList<SkuDetails?>()
                        productsList.add(skuDetails)
                        if (productsList.isEmpty()) {
                            throw IllegalArgumentException("Details of the products must be provided.")
                        }
                        if (productsList.contains(null)) {
                            throw IllegalArgumentException("SKU cannot be null.")
                        }
                        if (productsList.size > 1) {
                            val firstDetails = productsList[0]!!
                            val firstType = firstDetails.a()
                            for (index in 0 until productsList.size) {
                                val otherDetails = productsList[index]!!
                                if (firstType != "play_pass_subs" && otherDetails.a() != "play_pass_subs" &&
                                    firstType != otherDetails.a()
                                ) {
                                    throw IllegalArgumentException("SKUs should have the same type.")
                                }
                            }
                            val firstPackageName = firstDetails.b.optString("packageName")
                            for (index in 0 until productsList.size) {
                                val otherDetails = productsList[index]!!
                                if (firstType != "play_pass_subs" && otherDetails.a() != "play_pass_subs" &&
                                    firstPackageName != otherDetails.b.optString("packageName")
                                ) {
                                    throw IllegalArgumentException("All SKUs must have the same package name.")
                                }
                            }
                        }
                        val billingFlowParams2 = u1.d()
                        billingFlowParams2.a = !productsList[0]!!.b.optString("packageName").isEmpty()
                        billingFlowParams2.b = null
                        billingFlowParams2.d = null
                        billingFlowParams2.c = null
                        billingFlowParams2.e = 0
                        billingFlowParams2.g = ArrayList(productsList)
                        billingFlowParams2.h = false
                        billingFlowParams2.f = i5.b_2.s

                        // Success requires a non-null result whose a is 0. A null result, which
                        // launchFlow gives only for a null client, also ends as FLOW_START_FAILED.
                        val billingResult2 = launchFlow(billingClient, activity, billingFlowParams2)
                        if (billingResult2 != null && billingResult2.a == 0) {
                            updateStatus(Action.GOOGLE_BILLING_FLOW_STARTED_SUCCESSFULLY)
                            return
                        } else {
                            da.a_2.a.e("billingClient.launchBillingFlow responseCode=%s, debug='%s'", billingResult2?.a, billingResult2?.b)
                            shutdown(Action.GOOGLE_BILLING_FLOW_START_FAILED)
                            return
                        }
                    } else {
                        shutdown(Action.GOOGLE_BILLING_FLOW_CANNOT_START_NO_SKUS)
                        return
                    }
                } else {
                    // Cleared so that details from an earlier successful answer cannot be looked
                    // up after a mismatched one.
                    possibleSkuWithSkuDetails = emptyMap()
                    da.a_2.a.e(
                        "onSkuDetailsResponse: Expected SKU for '%s', Found SkuDetails size=%s. Check to see if the SKUs you requested are correctly published in the Google Play Console.",
                        sku,
                        skuDetailsList?.size
                    )
                    shutdown(Action.GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_WRONG_SKU_COUNT)
                    return
                }
            }
        }
    }

    // Builds the buy intent request for the given params and starts the proxy billing activity.
    private fun launchFlow(billingClient: u1.a_2?, activity: Activity, flowParams: u1.d): u1.e_2? {
        // The caller treats a null result as a failed start.
        if (billingClient == null) {
            return null
        }
        // Each refusal follows the same pattern: a fixed u1.k_2 result is passed to
        // billingClient.s and also returned, and the caller ends the flow unless that result's a
        // is 0.
        if (!billingClient.r()) {
            val result = u1.k_2.h
            billingClient.s(result)
            return result
        }
        val skuDetailsList = ArrayList<Any?>()
        skuDetailsList.addAll(flowParams.g)
        val productDetailsParamsList = flowParams.f
        val skuIterator = skuDetailsList.iterator()
        // Only the first SKU entry and the first params entry are read here, and sku and skuType
        // come from that first entry. An empty SKU list makes skuDetails!! throw
        // NullPointerException, outside the try below, so it propagates out of a.
        val skuDetails = (if (skuIterator.hasNext()) skuIterator.next() else null) as SkuDetails?
        val paramsIterator = productDetailsParamsList.iterator()
        val productDetailsParams = (if (paramsIterator.hasNext()) paramsIterator.next() else null) as u1.c_2?
        val skuJson = skuDetails!!.b
        val sku = skuJson.optString("productId")
        val skuType = skuDetails.a()
        // A SKU whose a() value is "subs" is refused when w is false.
        if (skuType == "subs" && !billingClient.w) {
            i5.i_2.f("BillingClient", "Current client doesn't support subscriptions.")
            val result = u1.k_2.j
            billingClient.s(result)
            return result
        }
        // With the values a sets, only flowParams.a can be true here. A SKU whose JSON names a
        // packageName therefore needs y, and without it u1.k_2.e is returned.
        if ((flowParams.h || flowParams.b != null || flowParams.d != null || flowParams.e != 0 || flowParams.a) &&
            !billingClient.y
        ) {
            i5.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.")
            val result = u1.k_2.e
            billingClient.s(result)
            return result
        }
        if (skuDetailsList.size > 1 && !billingClient.D) {
            i5.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.")
            val result = u1.k_2.k
            billingClient.s(result)
            return result
        }
        if (!productDetailsParamsList.isEmpty() && !billingClient.E) {
            i5.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.")
            val result = u1.k_2.m
            billingClient.s(result)
            return result
        }
        // G set on the client adds enableAlternativeBilling to the Bundle and also requires y.
        val alternativeBilling = billingClient.G
        if (alternativeBilling && !billingClient.y) {
            i5.i_2.f("BillingClient", "Current client doesn't support alternative billing.")
            val result = u1.k_2.n
            billingClient.s(result)
            return result
        }
        val handler = billingClient.r
        val future: Future<*>?
        if (billingClient.y) {
            val bundle = Bundle()
            bundle.putString("playBillingLibraryVersion", billingClient.q)
            if (flowParams.e != 0) {
                bundle.putInt("prorationMode", flowParams.e)
            }
            if (!TextUtils.isEmpty(flowParams.b)) {
                bundle.putString("accountId", flowParams.b)
            }
            if (!TextUtils.isEmpty(flowParams.d)) {
                bundle.putString("obfuscatedProfileId", flowParams.d)
            }
            if (flowParams.h) {
                bundle.putBoolean("vr", true)
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putStringArrayList("skusToReplace", arrayListOf<String?>(null))
            }
            if (!TextUtils.isEmpty(flowParams.c)) {
                bundle.putString("oldSkuPurchaseToken", flowParams.c)
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("oldSkuPurchaseId", null)
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("paymentsPurchaseParams", null)
            }
            // enablePendingPurchases is added only when both z and F are true.
            if (billingClient.z && billingClient.F) {
                bundle.putBoolean("enablePendingPurchases", true)
            }
            if (alternativeBilling) {
                bundle.putBoolean("enableAlternativeBilling", true)
            }
            // The lists of offer tokens, offer ids, offer types and doc ids get one entry per SKU,
            // in SKU order, but each is added to the Bundle only if some entry is non-empty or,
            // for types, non-zero. skuDetailsTokens keeps only non-empty tokens, so its indexes
            // need not line up with the SKUs. For one SKU with offer_id "x" and no other offer
            // fields, only SKU_OFFER_ID_LIST ["x"] is added.
            if (!skuDetailsList.isEmpty()) {
                val skuDetailsTokens = ArrayList<String>()
                val offerIdTokens = ArrayList<String>()
                val offerIds = ArrayList<String>()
                val offerTypes = ArrayList<Int>()
                val serializedDocIds = ArrayList<String>()
                var hasOfferIdToken = false
                var hasOfferId = false
                var hasOfferType = false
                var hasSerializedDocId = false
                for (item in skuDetailsList) {
                    val details = item as SkuDetails
                    val json = details.b
                    if (!json.optString("skuDetailsToken").isEmpty()) {
                        skuDetailsTokens.add(json.optString("skuDetailsToken"))
                    }
                    // offerIdToken is read first, and offer_id_token is used when it is missing or
                    // empty.
                    var offerIdToken = json.optString("offerIdToken")
                    if (offerIdToken.isEmpty()) {
                        offerIdToken = json.optString("offer_id_token")
                    }
                    val offerId = json.optString("offer_id")
                    val offerType = json.optInt("offer_type")
                    val serializedDocId = json.optString("serializedDocid")
                    offerIdTokens.add(offerIdToken)
                    hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                    offerIds.add(offerId)
                    hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                    offerTypes.add(offerType)
                    hasOfferType = hasOfferType or (offerType != 0)
                    hasSerializedDocId = hasSerializedDocId or !TextUtils.isEmpty(serializedDocId)
                    serializedDocIds.add(serializedDocId)
                }
                if (!skuDetailsTokens.isEmpty()) {
                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                }
                if (hasOfferIdToken) {
                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                }
                if (hasOfferId) {
                    bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                }
                if (hasOfferType) {
                    bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                }
                if (hasSerializedDocId) {
                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                }
                // The first SKU goes as the sku argument, so only the rest are listed here. For
                // SKUs A, B and C, sku is A, additionalSkus is [B, C], and additionalSkuTypes
                // holds their a() values.
                if (skuDetailsList.size > 1) {
                    val additionalSkus = ArrayList<String>(skuDetailsList.size - 1)
                    val additionalSkuTypes = ArrayList<String>(skuDetailsList.size - 1)
                    for (index in 1 until skuDetailsList.size) {
                        additionalSkus.add((skuDetailsList[index] as SkuDetails).b.optString("productId"))
                        additionalSkuTypes.add((skuDetailsList[index] as SkuDetails).a())
                    }
                    bundle.putStringArrayList("additionalSkus", additionalSkus)
                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                }
            } else {
                val additionalSkus = ArrayList<String>(productDetailsParamsList.size - 1)
                val additionalSkuTypes = ArrayList<String>(productDetailsParamsList.size - 1)
                val skuDetailsTokens = ArrayList<String>()
                val offerIdTokens = ArrayList<String>()
                if (productDetailsParamsList.size > 0) {
                    productDetailsParamsList[0] as u1.c_2
                    throw NullPointerException()
                }
                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                if (!skuDetailsTokens.isEmpty()) {
                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                }
                if (!additionalSkus.isEmpty()) {
                    bundle.putStringArrayList("additionalSkus", additionalSkus)
                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                }
            }
            // A Bundle carrying SKU_OFFER_ID_TOKEN_LIST is refused with u1.k_2.l unless B is true.
            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.B) {
                val result = u1.k_2.l
                billingClient.s(result)
                return result
            }
            val hasSkuPackageName: Boolean
            // hasSkuPackageName records whether the first SKU's JSON named a package, and it feeds
            // the apiVersion choice below.
            if (!TextUtils.isEmpty(skuJson.optString("packageName"))) {
                bundle.putString("skuPackageName", skuJson.optString("packageName"))
                hasSkuPackageName = true
            } else {
                if (productDetailsParams != null) {
                    throw NullPointerException()
                }
                hasSkuPackageName = false
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("accountName", null)
            }
            // If the launching activity's intent carries a non-empty PROXY_PACKAGE extra, the
            // package name and its installed versionName are added. A package that is not
            // installed records "package not found" instead of failing.
            val intent = activity.intent
            if (intent == null) {
                i5.i_2.f("BillingClient", "Activity's intent is null.")
            } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                val proxyPackage = intent.getStringExtra("PROXY_PACKAGE")
                bundle.putString("proxyPackage", proxyPackage)
                try {
                    bundle.putString(
                        "proxyPackageVersion",
                        billingClient.t.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    bundle.putString("proxyPackageVersion", "package not found")
                }
            }
            // The first matching case wins: 17 when E is true and f has params; otherwise 15 when
            // C is true and the SKU named a package; otherwise, when z is false, 7 if h is set and
            // 6 if not; otherwise 9. Example: with the params a builds, a SKU with a packageName,
            // and E false, C true gives 15, while C false and z true gives 9.
            val apiVersion = if (billingClient.E && !productDetailsParamsList.isEmpty()) {
                17
            } else if (billingClient.C && hasSkuPackageName) {
                15
            } else if (!billingClient.z) {
                if (flowParams.h) 7 else 6
            } else {
                9
            }
            // t receives the request, a 5000 ms limit and the handler. If it returns null,
            // future!! inside the try below throws NullPointerException, which the generic catch
            // turns into u1.k_2.h.
            future = billingClient.t(u1.o_2(billingClient, apiVersion, sku, skuType, flowParams, bundle), 5000L, null, handler)
        } else {
            future = billingClient.t(u1.p_2(billingClient, sku, skuType), 5000L, null, handler)
        }
        try {
            // Blocks the calling thread for up to 5000 ms. A reply that is not a Bundle throws
            // ClassCastException, which the generic catch turns into u1.k_2.h.
            val bundle = future!!.get(5000L, TimeUnit.MILLISECONDS) as Bundle
            val code = i5.i_2.a("BillingClient", bundle)
            val message = i5.i_2.d("BillingClient", bundle)
            // A non-zero code read from the reply becomes a new result carrying that code and
            // message, instead of a fixed u1.k_2 result.
            if (code != 0) {
                i5.i_2.f("BillingClient", "Unable to buy item, Error response code: $code")
                val result = u1.e_2()
                result.a = code
                result.b = message
                billingClient.s(result)
                return result
            }
            // The BUY_INTENT PendingIntent from the reply is forwarded to ProxyBillingActivity,
            // started from the current activity.
            val intent = Intent(activity, ProxyBillingActivity::class.java)
            intent.putExtra("BUY_INTENT", bundle.getParcelable<PendingIntent>("BUY_INTENT"))
            activity.startActivity(intent)
        } catch (e: TimeoutException) {
            i5.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
            val result = u1.k_2.i
            billingClient.s(result)
            return result
        } catch (e: CancellationException) {
            i5.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
            val result = u1.k_2.i
            billingClient.s(result)
            return result
        } catch (e: Exception) {
            i5.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", e)
            val result = u1.k_2.h
            billingClient.s(result)
            return result
        }
        // Reached only after startActivity; the caller reads this result as started when its a is
        // 0.
        return u1.k_2.g
    }

    override fun b(billingResult: u1.e_2) {
        da.a_2.a.c("onBillingSetupFinished(): responseCode=%s, debugMessage='%s', isReady=%s", billingResult.a, billingResult.b, billingClient?.r())
        // Only 0 goes on to the query; any other code emits CONNECTION_FAILED and shuts down.
        when (billingResult.a) {
            0 -> {
                updateStatus(Action.GOOGLE_BILLING_CLIENT_CONNECTED)
                val productId = preferenceRepository.getPurchaseSku()
                val skuList = ArrayList(listOf(productId))
                updateStatus(Action.GOOGLE_BILLING_QUERY_SKU_DETAILS_STARTED)
                val client = billingClient
                if (client != null) {
                    // When r() is false, a is called at once with u1.k_2.h and no list, and that
                    // result's code picks how a ends the flow.
                    if (!client.r()) {
                        a(u1.k_2.h, null)
                    } else if (!TextUtils.isEmpty("subs")) {
                        val skus = ArrayList<u1.m_2>()
                        for (sku in skuList) {
                            // An empty stored SKU throws IllegalArgumentException out of b before
                            // any query is sent.
                            if (TextUtils.isEmpty(sku)) {
                                throw IllegalArgumentException("SKU must be set.")
                            }
                            skus.add(u1.m_2(sku))
                        }
                        // A Handler on the calling thread's Looper is used when that thread has
                        // one, and client.r otherwise.
                        val handler = if (Looper.myLooper() == null) client.r else Handler(Looper.myLooper()!!)
                        // t receives the query, a 30000 ms limit, a u1.i_2 built from 1 and this,
                        // and the handler. On a null return, a is called at once: with u1.k_2.f
                        // when p is neither 0 nor 3, otherwise with u1.k_2.h. After shutdown has
                        // set p to 3, the result is u1.k_2.h.
                        if (client.t(m5.t4_2(client, "subs", skus, this), 30000L, u1.i_2(1, this), handler) == null) {
                            val responseCode = if (client.p != 0 && client.p != 3) u1.k_2.f else u1.k_2.h
                            a(responseCode, null)
                        }
                    } else {
                        i5.i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.")
                        a(u1.k_2.d, null)
                    }
                }
            }
            else -> {
                val action = Action.GOOGLE_BILLING_CLIENT_CONNECTION_FAILED
                updateStatus(action)
                shutdown(action)
                return
            }
        }
    }

    override fun c(result: u1.e_2, purchases: ArrayList<*>?) {
        val responseCode = result.a
        val debugMessage = result.b
        when (responseCode) {
            0 -> {
                if (purchases != null) {
                    (purchases.firstOrNull() as Purchase?)?.let { purchase ->
                        val incomingPurchase = purchase.c
                        val package_name = incomingPurchase.optString("packageName")
                        // token is preferred, and purchaseToken is used only when token is absent.
                        val tokenOrPurchaseToken = incomingPurchase.optString("token", incomingPurchase.optString("purchaseToken"))

                        val productIds = java.util.ArrayList<String?>()
                        // A productIds array takes precedence over a single productId. With
                        // neither present, the list stays empty and first() below throws
                        // NoSuchElementException before anything is stored.
                        if (incomingPurchase.has("productIds")) {
                            val jsonArray = incomingPurchase.optJSONArray("productIds")
                            if (jsonArray != null) {
                                for (i in 0 until jsonArray.length()) {
                                    productIds.add(jsonArray.optString(i))
                                }
                            }
                        } else if (incomingPurchase.has("productId")) {
                            productIds.add(incomingPurchase.optString("productId"))
                        }

                        val skuHead = productIds.first()

                        val finalizePurchase = FinalizePurchaseData(
                            purchaseToken = tokenOrPurchaseToken,
                            sku = skuHead,
                            packageName = package_name
                        )

                        da.a_2.a.c("onPurchasesUpdated: incoming purchase='%s'", purchase.toString())
                        val finalizePurchaseJson = Gson().toJson(finalizePurchase)
                        // The payload is stored before the worker starts, so it is already in
                        // preferences when start runs.
                        preferenceRepository.setFinalizePurchaseData(finalizePurchaseJson)

                        analyticsProxy.logEvent("ce_ui_signup_iap_purchase_completed")
                        finalizePurchaseWorkerStarter.start()
                        // The connection is ended as soon as the worker starts;
                        // FINALIZE_WORKER_STARTED is the last Action this class emits for the
                        // purchase.
                        shutdown(Action.FINALIZE_WORKER_STARTED)
                        return
                    }
                }
                // Reached when code 0 arrives with a null or empty purchase list.
                shutdown(Action.INACTIVE)
            }
            1 -> {
                shutdown(Action.GOOGLE_BILLING_FLOW_USER_CANCELED)
            }
            7 -> {
                shutdown(Action.GOOGLE_BILLING_FLOW_USER_ALREADY_SUBSCRIBED)
            }
            else -> {
                da.a_2.a.e("onPurchasesUpdated: 'else' responseCode=%s, debugMessage='%s', size=%s", responseCode, debugMessage, purchases?.size)
                shutdown(Action.GOOGLE_BILLING_FLOW_GENERAL_ERROR)
            }
        }
    }

    fun shutdown(action: Action) {
        da.a_2.a.j("GoogleBillingFacade.shutdown()")
        val client = billingClient
        if (client != null) {
            // Ends the billing client connection and releases its service binding and executor.
            try {
                // All release steps share one try: an exception skips the remaining steps, is
                // caught, and finally still sets p to 3. Clearing active and emitting the action
                // below happen either way.
                client.s.s()
                if (client.v != null) {
                    val connection = client.v
                    // c is cleared and b set under the lock of connection.a, before the unbind
                    // below.
                    synchronized(connection.a) {
                        connection.c = null
                        connection.b = true
                    }
                }
                // The unbind needs both v and u. v is nulled only after an unbind, while u is
                // nulled in every case.
                if (client.v != null && client.u != null) {
                    i5.i_2.e("BillingClient", "Unbinding from service.")
                    client.t.unbindService(client.v)
                    client.v = null
                }
                client.u = null
                val service = client.H
                if (service != null) {
                    service.shutdownNow()
                    // H is nulled after shutdownNow, so a repeated shutdown does not call it
                    // again.
                    client.H = null
                }
            } catch (e: Exception) {
                i5.i_2.g("BillingClient", "There was an exception while ending connection!", e)
            } finally {
                // p is set to 3 even when a step above threw, and b reads p to choose a result
                // when a query cannot be sent.
                client.p = 3
            }
        }
        this.active = false
        updateStatus(action)
    }

    fun updateStatus(status: Action) {
        // launch returns at once, so callers never wait for the emit. The order in which two
        // calls' states arrive depends on the scope's dispatcher.
        appCoroutineScopeProvider.scope.launch { memberSignUpProcessStatusRepository.signUpStatus.emit(status) }
    }

    override fun d() {
        // Ends the flow with CONNECTION_DISCONNECTED at any stage, even after the purchase screen
        // has started; no reconnect is attempted here.
        shutdown(Action.GOOGLE_BILLING_CLIENT_CONNECTION_DISCONNECTED)
    }
}
