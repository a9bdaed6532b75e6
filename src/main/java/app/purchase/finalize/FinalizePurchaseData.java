package app.purchase.finalize;

import androidx.activity.f_2;

import java.util.Objects;

/**
 * Request body for the finalize call. The constructor sets three fields; paymentSystem is fixed at
 * declaration.
 */
public final class FinalizePurchaseData {

    @r7.b_2("payment_system")
    public final String paymentSystem = "google";

    @r7.b_2("purchase_token")
    public final String purchaseToken;

    @r7.b_2("subscription_plan_id")
    public final String subscriptionPlanId;

    @r7.b_2("package_name")
    public final String packageName;

    public FinalizePurchaseData(String purchaseToken, String subscriptionPlanId, String packageName) {
        this.purchaseToken = purchaseToken;
        this.subscriptionPlanId = subscriptionPlanId;
        this.packageName = packageName;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("FinalizePurchaseData(paymentSystem=");
        sb.append(this.paymentSystem);
        sb.append(", purchaseToken=");
        sb.append(this.purchaseToken);
        sb.append(", subscriptionPlanId=");
        sb.append(this.subscriptionPlanId);
        sb.append(", packageName=");
        return f_2.n(sb, this.packageName, ')');
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields equals compares; a null packageName throws
        // NullPointerException here, although equals accepts nulls.
        return this.packageName.hashCode() + f_2.c(this.subscriptionPlanId, f_2.c(this.purchaseToken, this.paymentSystem.hashCode() * 31, 31), 31);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FinalizePurchaseData)) {
            return false;
        }
        FinalizePurchaseData finalizePurchaseData = (FinalizePurchaseData) other;
        // Objects.equals treats two null fields as equal, so instances built with null arguments
        // can still compare equal.
        return Objects.equals(this.paymentSystem, finalizePurchaseData.paymentSystem) && Objects.equals(this.purchaseToken, finalizePurchaseData.purchaseToken) && Objects.equals(this.subscriptionPlanId, finalizePurchaseData.subscriptionPlanId) && Objects.equals(this.packageName, finalizePurchaseData.packageName);
    }
}
