/*
 * Holds the JSON body of the finalize request. Gson writes the four fields under the snake_case
 * names given by @SerializedName. It is an immutable value type with field-by-field equals and
 * hashCode.
 */
package app.purchase.finalize;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class FinalizePurchaseData {

    /**
     * This field is initialized inline and is not a constructor parameter, so every constructed
     * instance carries "google" here.
     */
    @SerializedName("payment_system")
    public final String paymentSystem = "google";

    @SerializedName("purchase_token")
    public final String purchaseToken;

    @SerializedName("subscription_plan_id")
    public final String subscriptionPlanId;

    @SerializedName("package_name")
    public final String packageName;

    /**
     * The constructor does no null checks. hashCode below calls hashCode on each field, so a null
     * token, plan id or package name makes hashCode throw. equals, which uses Objects.equals,
     * still works in that case.
     */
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
        sb.append(this.packageName);
        sb.append(')');
        return sb.toString();
    }

    @Override
    public final int hashCode() {
        // This is the usual base-31 fold in field order: ((payment*31 + token)*31 + plan)*31 +
        // package. Objects that are equal under equals therefore get the same hash.
        return this.packageName.hashCode() + ((((this.paymentSystem.hashCode() * 31) + this.purchaseToken.hashCode()) * 31) + this.subscriptionPlanId.hashCode()) * 31;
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
        return Objects.equals(this.paymentSystem, finalizePurchaseData.paymentSystem) && Objects.equals(this.purchaseToken, finalizePurchaseData.purchaseToken) && Objects.equals(this.subscriptionPlanId, finalizePurchaseData.subscriptionPlanId) && Objects.equals(this.packageName, finalizePurchaseData.packageName);
    }
}
