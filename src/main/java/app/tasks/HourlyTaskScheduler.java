package app.tasks;

import com.obridex.androidservice.worker.periodic.HourlyTaskWorker;

import f1.Constraints;
import f1.ExistingWorkPolicy;
import f1.NetworkType;
import f1.OneTimeWorkRequest;
import f1.WorkManager;
import f1.WorkRequest;

import h8.Unit;

import i8.CollectionsKt;

import java.util.Collections;
import java.util.LinkedHashSet;

import s8.Function0;
import t8.Intrinsics;

/**
 * A Function0 so it can be handed over as a no-argument callback. invoke returns Unit.
 */
public final class HourlyTaskScheduler implements Function0 {
    public final WorkManager workManager;

    public HourlyTaskScheduler(WorkManager workManager) {
        Intrinsics.e("workManager", workManager);
        this.workManager = workManager;
    }

    public final void enqueueWorker() {
        da.a_2.b_2 logger = da.a_2.a;
        logger.j("Starting HourlyTaskWorker");
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        NetworkType networkType = NetworkType.CONNECTED;
        Intrinsics.e("networkType", networkType);
        // The only requirement is a connected network. Every other constraint flag is false.
        Constraints constraints = new Constraints(networkType, false, false, false, false, -1, -1, CollectionsKt.toSet(linkedHashSet));
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(HourlyTaskWorker.class);
        builder.workSpec.constraints = constraints;
        // A one-time request, so each call schedules a single run, not a repeating one.
        OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) builder.build();
        // REPLACE cancels any pending or running work under the same unique name. Repeated calls
        // therefore leave at most one hourly worker queued.
        ExistingWorkPolicy existingWorkPolicy = ExistingWorkPolicy.REPLACE;
        WorkManager workManager = this.workManager;
        workManager.getClass();
        // The unique name is what links calls together. Changing it would let old and new requests
        // run side by side.
        workManager.enqueueUniqueWork("HOURLY_TASK_WORKER", existingWorkPolicy, Collections.singletonList(oneTimeWorkRequest));
        logger.c("Enqueued HourlyTaskWorker as id=%s", oneTimeWorkRequest.id);
    }

    @Override
    public final Object invoke() {
        enqueueWorker();
        return Unit.INSTANCE;
    }
}
