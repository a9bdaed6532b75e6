/*
 * Holds the suspended state of ExternalFilterServiceChecker.stopCheckingLoopIfRunning, with L$0
 * keeping the checker across the resume.
 */
package filter.check;

@n8.e_2(c = "com.obridex.androidservice.filter.ExternalFilterServiceChecker", f = "ExternalFilterServiceChecker.kt", l = {186}, m = "stopCheckingLoopIfRunning")
public final class StopCheckingLoopContinuation extends n8.c_2 {
    public ExternalFilterServiceChecker L$0;
    public Object result;
    public int label;
    public final ExternalFilterServiceChecker this$0;

    @Override
    public final Object p(Object obj) {
        // Stores the resumed outcome, sets the sign bit of label and re-enters the static
        // stopCheckingLoopIfRunning with the checker and this object, which carries the saved
        // state.
        this.result = obj;
        this.label |= 0x80000000;
        return ExternalFilterServiceChecker.stopCheckingLoopIfRunning(this.this$0, this);
    }

    public StopCheckingLoopContinuation(ExternalFilterServiceChecker externalFilterServiceChecker, l8.d<? super StopCheckingLoopContinuation> continuation) {
        super((l8.d) continuation);
        this.this$0 = externalFilterServiceChecker;
    }
}
