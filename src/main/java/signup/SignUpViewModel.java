/*
 * Holds the three collaborators the sign-up screen reaches through its view model: the status
 * holder, the handler for incoming member sign-up messages, and the scheduler for the
 * finalize-purchase worker. It does no work itself. SignUpDialogListener retries finalizing by
 * calling the scheduler through it.
 */
package signup;

import androidx.lifecycle.ViewModel;

import app.purchase.finalize.FinalizePurchaseScheduler;
import app.purchase.finalize.MemberSignUpMessageHandler;
import app.purchase.finalize.SignUpStatusHolder;

import kotlin.jvm.internal.Intrinsics;

public final class SignUpViewModel extends ViewModel {

    public final SignUpStatusHolder statusRepository;
    public final MemberSignUpMessageHandler incomingMessageProcessor;
    public final FinalizePurchaseScheduler finalizeWorkerStarter;

    /**
     * All three arguments must be non-null; each is checked and then stored in a public field.
     */
    public SignUpViewModel(SignUpStatusHolder statusRepository, MemberSignUpMessageHandler incomingMessageProcessor, FinalizePurchaseScheduler finalizeWorkerStarter) {
        Intrinsics.checkNotNullParameter(statusRepository, "memberSignUpProcessStatusRepository");
        Intrinsics.checkNotNullParameter(incomingMessageProcessor, "memberSignUpIncomingMessageProcessor");
        Intrinsics.checkNotNullParameter(finalizeWorkerStarter, "finalizePurchaseWorkerStarter");
        this.statusRepository = statusRepository;
        this.incomingMessageProcessor = incomingMessageProcessor;
        this.finalizeWorkerStarter = finalizeWorkerStarter;
    }
}
