/*
 * Holds the suspended state of CoroutinePoweredVpnService.getLocalBlockAllowOrDoHStatus. L$0 keeps
 * a String and L$1 keeps the service across the resume.
 */
package filter.check;

import com.obridex.androidservice.filter.CoroutinePoweredVpnService;

@n8.e_2(c = "com.obridex.androidservice.filter.CoroutinePoweredVpnService", f = "CoroutinePoweredVpnService.kt", l = {231}, m = "getLocalBlockAllowOrDoHStatus")
public final class LocalBlockAllowOrDoHStatusContinuation extends n8.c_2 {
    public String L$0;
    public CoroutinePoweredVpnService L$1;
    public Object result;
    public int label;
    public final CoroutinePoweredVpnService this$0;

    @Override
    public final Object p(Object obj) {
        // Stores the resumed outcome and sets the sign bit of label. It then calls the static
        // getLocalBlockAllowOrDoHStatus with the service, two nulls and this object, which carries
        // the saved state.
        this.result = obj;
        this.label |= 0x80000000;
        return CoroutinePoweredVpnService.getLocalBlockAllowOrDoHStatus(this.this$0, null, null, this);
    }

    public LocalBlockAllowOrDoHStatusContinuation(CoroutinePoweredVpnService coroutinePoweredVpnService, l8.d<? super LocalBlockAllowOrDoHStatusContinuation> continuation) {
        super((l8.d) continuation);
        this.this$0 = coroutinePoweredVpnService;
    }
}
