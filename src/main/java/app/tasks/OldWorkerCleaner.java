package app.tasks;

import f1.WorkManager;

import h8.Unit;

import s8.Function0;
import t8.Intrinsics;

public final class OldWorkerCleaner implements Function0 {
    public final WorkManager workManager;

    public OldWorkerCleaner(WorkManager workManager) {
        Intrinsics.e("workManager", workManager);
        this.workManager = workManager;
    }

    @Override
    public final Object invoke() {
        // Cancels any work still queued under these tags. If nothing matches, this does nothing,
        // so it is harmless to run repeatedly.
        this.workManager.cancelAllWorkByTag("USER_UPDATER_WORKER_TAG");
        this.workManager.cancelAllWorkByTag("IP_RESOLVER_TAG");
        da.a_2.a.c("OldWorkerCleaner: Completed");
        return Unit.INSTANCE;
    }
}
