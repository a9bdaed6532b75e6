package app.purchase.finalize;

import com.android.billingclient.api.BillingClient;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * The body MemberSignUpMessageHandler launches for a payment request: marks the sign-up as in
 * progress, creates the billing client with the facade as its listener and connects it. The
 * facade's callbacks carry the flow on from there (SKU details, purchase flow, finalize worker).
 */
public final class PaymentRequestCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MemberSignUpMessageHandler handler;

    public PaymentRequestCoroutine(MemberSignUpMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        GoogleBillingFacade facade = this.handler.googleBillingFacade;
        // Set before connecting, so a second payment request is ignored until shutdown clears it.
        facade.active = true;
        this.handler.preferenceRepository.setSignUpProcessIsPending(true);
        BillingClient billingClient = BillingClient.newBuilder(facade.getContext()).setListener(facade).enablePendingPurchases().build();
        facade.setBillingClient(billingClient);
        facade.updateStatus(FinalizeFlowState.GOOGLE_BILLING_CLIENT_CREATED);
        billingClient.startConnection(facade);
        return Unit.INSTANCE;
    }
}
