/*
 * Defers a single call: when run, it passes the stored work-spec id and worker parameters to a
 * member of the stored wrapper and keeps no other state.
 */
package work.impl;

import androidx.work.WorkerParameters;

import g1.t;
import g1.z_2;

public final class ProgressUpdateRunnable implements Runnable {

    public final z_2 workerWrapper;
    public final t workSpecId;
    public final WorkerParameters.a_2 workerParams;

    public ProgressUpdateRunnable(
            z_2 workerWrapper,
            t workSpecId,
            WorkerParameters.a_2 workerParams
    ) {
        this.workerWrapper = workerWrapper;
        this.workSpecId = workSpecId;
        this.workerParams = workerParams;
    }

    @Override
    public void run() {
        workerWrapper.f.g(workSpecId, workerParams);
    }
}
