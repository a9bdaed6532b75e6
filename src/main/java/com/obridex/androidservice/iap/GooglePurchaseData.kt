package com.obridex.androidservice.iap

import androidx.annotation.Keep
import fe.b_2

@Keep
data class GooglePurchaseData(
    @field:b_2("payment_system")
    val paymentSystem: String = PAYMENT_SYSTEM_GOOGLE,
    @field:b_2("purchase_token")
    val purchaseToken: String,
    @field:b_2("subscription_plan_id")
    val subscriptionPlanId: String,
    @field:b_2("package_name")
    val packageName: String,
) {
    companion object {
        const val PAYMENT_SYSTEM_GOOGLE = "google"
    }
}
