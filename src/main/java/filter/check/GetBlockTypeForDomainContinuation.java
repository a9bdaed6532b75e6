/*
 * Holds the suspended state of BlockAllowListRepository.getBlockTypeForDomain so the call can
 * resume after it suspends.
 */
package filter.check;

import com.obridex.androidservice.filter.BlockAllowListRepository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.obridex.androidservice.filter.BlockAllowListRepository", f = "BlockAllowListRepository.kt", l = {78}, m = "getBlockTypeForDomain")
public final class GetBlockTypeForDomainContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final BlockAllowListRepository this$0;

    @Override
    public final Object invokeSuspend(Object obj) {
        // On resumption the outcome is saved in result and the sign bit of label is set.
        // getBlockTypeForDomain is then re-entered with null arguments and this object, from which
        // it continues its saved progress.
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.getBlockTypeForDomain(null, null, this);
    }

    public GetBlockTypeForDomainContinuation(BlockAllowListRepository blockAllowListRepository, Continuation<? super GetBlockTypeForDomainContinuation> continuation) {
        super((Continuation) continuation);
        this.this$0 = blockAllowListRepository;
    }
}
