package app.purchase.finalize;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Emits one status to the sign-up status stream; launched by MemberSignUpMessageHandler so the
 * caller does not wait for the screen to take it.
 */
public final class SignUpStatusUpdateCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MemberSignUpMessageHandler handler;
    public final FinalizeFlowState status;

    public SignUpStatusUpdateCoroutine(MemberSignUpMessageHandler handler, FinalizeFlowState status) {
        this.handler = handler;
        this.status = status;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return this.handler.memberSignUpProcessStatusRepository.signUpStatus.emit(this.status, continuation);
    }
}
