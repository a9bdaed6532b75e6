// Test hook of the Play Billing stand-in: the only way a purchase flow ends paid.
package com.android.billingclient.api;

public final class BillingClientStandIn {
    private static String armedPurchaseToken;

    private BillingClientStandIn() {
    }

    /** The next launchBillingFlow ends paid, with a purchase carrying this token. */
    public static synchronized void completeNextPurchase(String purchaseToken) {
        armedPurchaseToken = purchaseToken;
    }

    static synchronized String takeArmedPurchaseToken() {
        String token = armedPurchaseToken;
        armedPurchaseToken = null;
        return token;
    }
}
