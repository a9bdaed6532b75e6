/*
 * When run, looks up the work spec for one ID, first among the processor's enqueued wrappers and
 * then among its foreground wrappers. If the spec is foreground work, it records the spec in the
 * dispatcher's t map and u collection and asks v to update notifications from u.
 */
package foreground;

import androidx.work.impl.foreground.a_2;

import utils.JsonUtils;

import work.WorkProcessor;
import work.WorkerWrapper;

import workspec.WorkSpecRecord;

/**
 * Tracks the ongoing foreground work.
 */
public final class ForegroundWorkTracker implements Runnable {

    public final a_2 dispatcher;
    public final String workSpecId;

    public ForegroundWorkTracker(a_2 dispatcher, String workSpecId) {
        this.dispatcher = dispatcher;
        this.workSpecId = workSpecId;
    }

    @Override
    public void run() {
        WorkSpecRecord workSpec;
        WorkProcessor processor = dispatcher.o.processor;
        String id = this.workSpecId;
        // processor.lock is held only while reading the wrapper, and the dispatcher update takes
        // dispatcher.q afterwards, so the two locks are never held together.
        synchronized (processor.lock) {
            WorkerWrapper wrapper = processor.enqueuedWrappers.get(id);
            if (wrapper == null) {
                wrapper = processor.foregroundWrappers.get(id);
            }
            workSpec = wrapper != null ? wrapper.workSpec : null;
        }
        // Nothing changes when neither map knows the ID or the spec is not foreground work.
        if (workSpec != null && workSpec.isForeground()) {
            synchronized (dispatcher.q) {
                dispatcher.t.put(JsonUtils.getWorkSpecId(workSpec), workSpec);
                dispatcher.u.add(workSpec);
                dispatcher.v.updateNotifications(dispatcher.u);
            }
        }
    }
}
