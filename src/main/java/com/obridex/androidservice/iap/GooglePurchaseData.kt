/*
 * Describes one Google Play purchase for Gson, where each SerializedName gives its snake_case JSON
 * key and paymentSystem defaults to the "google" constant.
 */
package com.obridex.androidservice.iap

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GooglePurchaseData(
    @field:SerializedName("payment_system")
    val paymentSystem: String = PAYMENT_SYSTEM_GOOGLE,
    @field:SerializedName("purchase_token")
    val purchaseToken: String,
    @field:SerializedName("subscription_plan_id")
    val subscriptionPlanId: String,
    @field:SerializedName("package_name")
    val packageName: String,
) {
    companion object {
        const val PAYMENT_SYSTEM_GOOGLE = "google"
    }
}
