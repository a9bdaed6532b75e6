/*
 * Holds the suspended state of HourlyTaskWorker.callCommonAuthenticator between suspension and
 * resumption. The fields keep the worker, the credentials and the state bits, and result receives
 * the value the coroutine resumes with.
 */
package app.tasks;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.worker.periodic.HourlyTaskWorker;

import l8.Continuation;

import n8.ContinuationImpl;
import n8.DebugMetadata;

@DebugMetadata(c = "com.obridex.androidservice.worker.periodic.HourlyTaskWorker", f = "HourlyTaskWorker.kt", l = {74}, m = "callCommonAuthenticator")
public final class HourlyTaskAuthContinuation extends ContinuationImpl {
    public HourlyTaskWorker worker;
    public AuthenticationCredentials credentials;
    public Object result;
    public int labelBits;
    public final HourlyTaskWorker outerWorker;

    public HourlyTaskAuthContinuation(HourlyTaskWorker hourlyTaskWorker, Continuation<? super HourlyTaskAuthContinuation> continuation) {
        super((Continuation) continuation);
        this.outerWorker = hourlyTaskWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the continuation as being resumed
        this.labelBits |= Integer.MIN_VALUE;
        // The credentials argument is null because the resumed call is passed this object and
        // works from its saved fields instead.
        return HourlyTaskWorker.callCommonAuthenticator(this.outerWorker, null, this);
    }
}
