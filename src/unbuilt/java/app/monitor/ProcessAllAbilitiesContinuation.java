/*
 * Holds the state that lets AppMonitor.processAllAbilities suspend and resume: the coroutine
 * machinery calls invokeSuspend with the awaited result, which stores it and re-enters that
 * function with this object.
 */
package app.monitor;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.obridex.androidservice.service.main.AppMonitor", f = "AppMonitor.kt", l = {215, 227}, m = "processAllAbilities")
public final class ProcessAllAbilitiesContinuation extends ContinuationImpl {
	public Object result;
	public AppMonitor processMonitor;
	// Which of processAllAbilities' two suspension points to continue from, kept alongside the
	// sign-bit flag.
	public int label;
	public final AppMonitor monitor;

	public ProcessAllAbilitiesContinuation(AppMonitor appMonitor, Continuation<? super ProcessAllAbilitiesContinuation> continuation) {
		super((Continuation) continuation);
		monitor = appMonitor;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		result = obj;
		// Sign bit marks this continuation as being resumed
		label |= Integer.MIN_VALUE;
		return AppMonitor.processAllAbilities(monitor, this);
	}
}
