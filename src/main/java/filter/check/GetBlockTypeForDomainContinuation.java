package filter.check;

import com.obridex.androidservice.filter.BlockAllowListRepository;

/**
 * Carries the resume state for getBlockTypeForDomain across its one suspension point.
 */
@n8.e_2(c = "com.obridex.androidservice.filter.BlockAllowListRepository", f = "BlockAllowListRepository.kt", l = {78}, m = "getBlockTypeForDomain")
public final class GetBlockTypeForDomainContinuation extends n8.c_2 {
    public Object result;
    public int label;
    public final BlockAllowListRepository this$0;

    @Override
    public final Object p(Object obj) {
        this.result = obj;
        // The sign bit of label marks this call as a resume rather than a fresh call with these
        // null arguments.
        this.label |= 0x80000000;
        return this.this$0.getBlockTypeForDomain(null, null, this);
    }

    public GetBlockTypeForDomainContinuation(BlockAllowListRepository blockAllowListRepository, l8.d<? super GetBlockTypeForDomainContinuation> continuation) {
        super((l8.d) continuation);
        this.this$0 = blockAllowListRepository;
    }
}
