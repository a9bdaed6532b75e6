/*
 * Cancels all WorkManager requests tagged with either of two tag names, reachable both directly
 * and as a no-argument callback.
 */
package app.tasks;

import androidx.work.WorkManager;

import kotlin.Unit;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class OldWorkerCleaner implements Function0 {
    public final WorkManager workManager;

    @Inject
    public OldWorkerCleaner(WorkManager workManager) {
        Intrinsics.checkNotNullParameter(workManager, "workManager");
        this.workManager = workManager;
    }

    /** The name AppStartupTaskExecutor calls it by. */
    public final void cleanUpOldWorkInstances() {
        invoke();
    }

    @Override
    public final Object invoke() {
        // Cancelling by tag reaches every request carrying it, whatever its unique name, and does
        // nothing when none exist.
        this.workManager.cancelAllWorkByTag("USER_UPDATER_WORKER_TAG");
        this.workManager.cancelAllWorkByTag("IP_RESOLVER_TAG");
        Timber.d("OldWorkerCleaner: Completed");
        return Unit.INSTANCE;
    }
}
