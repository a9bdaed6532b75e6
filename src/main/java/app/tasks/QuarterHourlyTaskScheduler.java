/*
 * Queues a single run of QuarterHourlyTaskWorker that waits for a connected network, keyed by the
 * unique name QUARTER_HOURLY_TASK_WORKER so a new call supersedes the previous request. Calling it
 * as a Function0 does the same and returns Unit.
 */
package app.tasks;

import com.obridex.androidservice.worker.periodic.QuarterHourlyTaskWorker;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.Collections;
import java.util.LinkedHashSet;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class QuarterHourlyTaskScheduler implements Function0 {
    public final WorkManager workManager;

    @Inject
    public QuarterHourlyTaskScheduler(WorkManager workManager) {
        Intrinsics.checkNotNullParameter(workManager, "workManager");
        this.workManager = workManager;
    }

    public final void enqueueWorker() {
        Timber.i("Starting QuarterHourlyTaskWorker");
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        NetworkType networkType = NetworkType.CONNECTED;
        Intrinsics.checkNotNullParameter(networkType, "networkType");
        // The constructor's booleans turn off the charging, idle, battery-not-low and
        // storage-not-low requirements, leaving network as the only condition; the empty set means
        // no content URIs trigger the work.
        Constraints constraints = new Constraints(networkType, false, false, false, false, -1, -1, CollectionsKt.toSet(linkedHashSet));
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(QuarterHourlyTaskWorker.class);
        builder.setConstraints(constraints);
        // One-time only; the worker runs again only if something enqueues it again.
        OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) builder.build();
        // With REPLACE, an existing request under this name is cancelled, even mid-run, and this
        // one takes its place.
        ExistingWorkPolicy existingWorkPolicy = ExistingWorkPolicy.REPLACE;
        WorkManager workManager = this.workManager;
        workManager.getClass();
        workManager.enqueueUniqueWork("QUARTER_HOURLY_TASK_WORKER", existingWorkPolicy, Collections.singletonList(oneTimeWorkRequest));
        Timber.d("Enqueued QuarterHourlyTaskWorker as id=%s", oneTimeWorkRequest.getId());
    }

    @Override
    public final Object invoke() {
        enqueueWorker();
        return Unit.INSTANCE;
    }
}
