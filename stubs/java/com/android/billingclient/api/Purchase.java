// Stand-in for Google Play Billing's Purchase: the token, SKUs and package of a completed purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Has no signature, purchase state or acknowledgement, unlike Play Billing's Purchase.
 */
public final class Purchase {
    private final String purchaseToken;
    private final String sku;
    private final String packageName;

    Purchase(String purchaseToken, String sku, String packageName) {
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.packageName = packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "Purchase. Json: {\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }
}
