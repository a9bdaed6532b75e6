// Stand-in for Google Play Billing's BillingClient: connects at once, finds any requested SKU, and ends every purchase flow unpaid (USER_CANCELED) unless a test armed BillingClientStandIn.completeNextPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Listener callbacks arrive on the main thread, as Play Billing delivers them. */
public class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Play Billing's build() also throws unless enablePendingPurchases() was called; this
            // stub skips that check, and enablePendingPurchases() does nothing.
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Unlike Play Billing, which binds to the Play Store service asynchronously and can report
        // an error such as billing unavailable, this stub marks the client ready at once and
        // always reports response code 0 (OK).
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(-1, "Service disconnected."), null));
            return;
        }
        // Every requested SKU comes back, whether or not it is published, with only its id, type
        // and package name.
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type, context.getPackageName()));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(0, ""), details));
    }

    /** Starts the (absent) purchase screen; its outcome reaches the PurchasesUpdatedListener later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(-1, "Service disconnected.");
        }
        // No purchase screen is shown, and the activity is ignored.
        String purchaseToken = BillingClientStandIn.takeArmedPurchaseToken();
        if (purchaseToken == null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(1, "Not paid: the billing stand-in ends purchase flows unpaid."), null));
        } else {
            SkuDetails skuDetails = params.skuDetails;
            Purchase purchase = new Purchase(purchaseToken, skuDetails.getSku(), skuDetails.packageName);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(0, ""), Collections.singletonList(purchase)));
        }
        return new BillingResult(0, "");
    }
}
