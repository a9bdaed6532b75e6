/*
 * Holds the suspended state of BlockAllowListRepository.apiListToDBDeleteList. L$0, L$1, L$2 and
 * Z$0 keep a repository, a list, an iterator and a flag across the resume.
 */
package filter.check;

import com.obridex.androidservice.filter.BlockAllowListRepository;

import java.util.ArrayList;
import java.util.Iterator;

@n8.e_2(c = "com.obridex.androidservice.filter.BlockAllowListRepository", f = "BlockAllowListRepository.kt", l = {211}, m = "apiListToDBDeleteList")
public final class ApiListToDbDeleteListContinuation extends n8.c_2 {
    public BlockAllowListRepository L$0;
    public ArrayList L$1;
    public Iterator L$2;
    public boolean Z$0;
    public Object result;
    public int label;
    public final BlockAllowListRepository this$0;

    @Override
    public final Object p(Object obj) {
        // Saves the resumed outcome, sets the sign bit of label and re-enters
        // apiListToDBDeleteList with null, false and this object, which holds the saved values.
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.apiListToDBDeleteList(null, false, this);
    }

    public ApiListToDbDeleteListContinuation(BlockAllowListRepository blockAllowListRepository, l8.d<? super ApiListToDbDeleteListContinuation> continuation) {
        super((l8.d) continuation);
        this.this$0 = blockAllowListRepository;
    }
}
