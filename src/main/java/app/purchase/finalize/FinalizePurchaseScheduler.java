/*
 * Queues FinalizePurchaseWorker as one-time unique WorkManager work. Because it implements
 * Function0, it can also be handed on as a no-argument callback, and invoke simply enqueues.
 */
package app.purchase.finalize;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obridex.androidservice.iap.FinalizePurchaseWorker;

import java.util.Collections;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import timber.log.Timber;

public final class FinalizePurchaseScheduler implements Function0<Unit> {
    public final WorkManager workManager;

    @Inject
    public FinalizePurchaseScheduler(WorkManager workManager) {
        this.workManager = workManager;
    }

    public final void enqueueWorker() {
        Timber.i("Starting FinalizePurchaseWorker");
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FinalizePurchaseWorker.class).build();
        // Uses the unique name with KEEP. While work under "GOOGLE_IAP_FINALIZE" is still pending
        // or running, a new enqueue is ignored, so repeated calls never start a second worker at
        // the same time.
        this.workManager.enqueueUniqueWork("GOOGLE_IAP_FINALIZE", ExistingWorkPolicy.KEEP, Collections.singletonList(workRequest));
        Timber.d("Enqueued FinalizePurchaseWorker with id=%s", workRequest.getId());
    }

    @Override
    public final Unit invoke() {
        enqueueWorker();
        return Unit.INSTANCE;
    }
}
