/*
 * Transaction callback that hands its transport context to the retry scheduler with the stored
 * attempt plus one, then returns null. DeferredJobRunnable queues it through the synchronized
 * executor when no connected network is found.
 */
package scheduling;

import com.obridex.androidservice.app.database.SynchronizedExecutor;
import com.obridex.androidservice.app.transport.TransportContext;

public final class RescheduleTask implements SynchronizedExecutor.TransactionCallback {
    public final TransportContext transportContext;
    public final int attempt;
    public final SchedulingContext scheduler;

    public RescheduleTask(SchedulingContext schedulingContext, TransportContext transportContext, int i) {
        this.scheduler = schedulingContext;
        this.transportContext = transportContext;
        this.attempt = i;
    }

    @Override
    public final Object runAction() {
        TransportContext transportContext = this.transportContext;
        int attempt = this.attempt;
        SchedulingContext schedulingContext = this.scheduler;
        // The increment happens here, so callers pass the attempt that just ran; for example, 1
        // schedules attempt 2.
        schedulingContext.retryScheduler.schedule(transportContext, attempt + 1);
        return null;
    }
}
