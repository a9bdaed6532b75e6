package app.purchase.finalize;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/**
 * The sign-up/purchase status stream, shared by the billing facade, the finalize worker and the
 * sign-up screen. Nothing is replayed: a screen sees the statuses emitted while it collects.
 */
@Singleton
public final class SignUpStatusHolder {
    /**
     * Each holder creates its own status object when it is constructed.
     */
    public final MutableSharedFlow<FinalizeFlowState> signUpStatus = SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);

    @Inject
    public SignUpStatusHolder() {
    }
}
