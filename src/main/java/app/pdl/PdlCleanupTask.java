/*
 * A coroutine body, taking a CoroutineScope receiver, that runs the PdlManager's
 * completed-transaction cleaner once. invoke builds a fresh instance through create and starts it,
 * and invokeSuspend picks up where the body left off by label, so each instance calls the cleaner
 * a single time.
 */
package app.pdl;

import app.pdl.edi.CompletedTransactionCleaner;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * The cleanup that PdlManager.notifyAndRecover() launches after each notify: transaction
 * directories that are symlinks or stale are deleted, except the five newest.
 */
public final class PdlCleanupTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PdlManager pdlManager;
    /**
     * The resume point: 0 before the cleaner call and 1 after it; any other value means the body
     * was resumed without being invoked.
     */
    public int label;

    public PdlCleanupTask(PdlManager pdlManager, Continuation<? super PdlCleanupTask> continuation) {
        super(2, (Continuation) continuation);
        this.pdlManager = pdlManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new PdlCleanupTask(this.pdlManager, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke runs a new instance, so its label starts at 0; the scope argument is only
        // cast.
        return ((PdlCleanupTask) (Continuation) create((CoroutineScope) obj, (Continuation<?>) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // The label is set before the call, so a resume after suspension lands in case 1
                // and does not call the cleaner again.
                this.label = 1;
                // true keeps the five newest candidates in each folder.
                if (CompletedTransactionCleaner.invoke(this.pdlManager.completedTransactionCleaner, true, this) == suspended) {
                    // This object is the cleaner's continuation and is resumed later with the
                    // cleaner's result in obj.
                    return suspended;
                }
                break;
            case 1:
                // Rethrows a failure that the cleaner resumed with.
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
