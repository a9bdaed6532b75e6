/*
 * Builds SignUpViewModel instances for the lifecycle ViewModelProvider, passing along the three
 * collaborators it receives through injection. The same factory gives the same three objects to
 * every view model it creates.
 */
package signup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.purchase.finalize.FinalizePurchaseScheduler;
import app.purchase.finalize.MemberSignUpMessageHandler;
import app.purchase.finalize.SignUpStatusHolder;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class SignUpViewModelFactory implements ViewModelProvider.Factory {

    public final SignUpStatusHolder statusRepository;
    public final MemberSignUpMessageHandler incomingMessageProcessor;
    public final FinalizePurchaseScheduler finalizeWorkerStarter;

    @Inject
    public SignUpViewModelFactory(SignUpStatusHolder statusRepository, MemberSignUpMessageHandler incomingMessageProcessor, FinalizePurchaseScheduler finalizeWorkerStarter) {
        Intrinsics.checkNotNullParameter(statusRepository, "memberSignUpProcessStatusRepository");
        Intrinsics.checkNotNullParameter(incomingMessageProcessor, "memberSignUpIncomingMessageProcessor");
        Intrinsics.checkNotNullParameter(finalizeWorkerStarter, "finalizePurchaseWorkerStarter");
        this.statusRepository = statusRepository;
        this.incomingMessageProcessor = incomingMessageProcessor;
        this.finalizeWorkerStarter = finalizeWorkerStarter;
    }

    /**
     * Accepts only classes that SignUpViewModel can be assigned to, such as SignUpViewModel itself
     * or ViewModel. Any other class, for example a different ViewModel subclass, throws
     * IllegalArgumentException naming that class.
     */
    @Override
    public final <T extends ViewModel> T create(Class<T> cls) {
        if (!cls.isAssignableFrom(SignUpViewModel.class)) {
            throw new IllegalArgumentException("Can't create ViewModel of class '" + cls.getName() + "'");
        }
        // The unchecked cast holds because of the assignability test above.
        return (T) new SignUpViewModel(this.statusRepository, this.incomingMessageProcessor, this.finalizeWorkerStarter);
    }
}
