/*
 * Holds the state that lets AppMonitor.doMonitorLoopDelay suspend and resume: the coroutine
 * machinery calls invokeSuspend with the awaited result, which stores it and re-enters that
 * function with this object.
 */
package app.monitor;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.obridex.androidservice.service.main.AppMonitor", f = "AppMonitor.kt", l = {289, 292}, m = "doMonitorLoopDelay")
public final class MonitorLoopDelayContinuation extends ContinuationImpl {
	public AppMonitor loopMonitor;
	public Object result;
	// Which of doMonitorLoopDelay's two suspension points to continue from, kept alongside the
	// sign-bit flag.
	public int label;
	public final AppMonitor monitor;

	public MonitorLoopDelayContinuation(AppMonitor appMonitor, Continuation<? super MonitorLoopDelayContinuation> continuation) {
		super((Continuation) continuation);
		monitor = appMonitor;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		result = obj;
		// Sign bit marks this continuation as being resumed
		label |= Integer.MIN_VALUE;
		return AppMonitor.doMonitorLoopDelay(monitor, this);
	}
}
