// Stand-in for Google Play Billing's SkuDetails: the product id of a published SKU.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    final String type;
    final String packageName;

    SkuDetails(String sku, String type, String packageName) {
        this.sku = sku;
        this.type = type;
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }
}
