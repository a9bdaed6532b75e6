/*
 * Runs one deferred scheduling attempt for a transport context. It first queues an executor action
 * built around the event store, then checks for a connected network. When connected, it schedules
 * the context with the current attempt; otherwise it queues a RescheduleTask. A
 * TransactionException leads to a retry with attempt + 1.
 */
package scheduling;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obridex.androidservice.app.animation.AnimationAction;
import com.obridex.androidservice.app.database.SynchronizedExecutor;
import com.obridex.androidservice.app.database.TransactionException;
import com.obridex.androidservice.app.events.EventStore;
import com.obridex.androidservice.app.transport.JobInfo;
import com.obridex.androidservice.app.transport.TransportContext;

public final class DeferredJobRunnable implements Runnable {
    public final TransportContext jobInfo;
    public final Runnable callback;
    public final int attempt;
    public final SchedulingContext scheduler;

    public DeferredJobRunnable(SchedulingContext schedulingContext, JobInfo jobInfo, int i, Runnable runnable) {
        this.scheduler = schedulingContext;
        this.jobInfo = jobInfo;
        this.attempt = i;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        TransportContext transportContext = this.jobInfo;
        int attempt = this.attempt;
        Runnable runnable = this.callback;
        SchedulingContext schedulingContext = this.scheduler;
        SynchronizedExecutor synchronizedExecutor = schedulingContext.executor;
        try {
            EventStore eventStore = schedulingContext.eventStore;
            // getClass works only as a null check. A null event store throws NullPointerException
            // here, which passes the TransactionException catch, though the callback still runs.
            eventStore.getClass();
            synchronizedExecutor.execute(new AnimationAction(8, eventStore));
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) schedulingContext.context.getSystemService("connectivity")).getActiveNetworkInfo();
            // No active network, or one that is present but not connected, counts as offline.
            boolean z = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (z) {
                schedulingContext.schedule(transportContext, attempt);
            } else {
                synchronizedExecutor.execute(new RescheduleTask(schedulingContext, transportContext, attempt));
            }
        } catch (TransactionException e) {
            // Only TransactionException is caught. The retry uses the next attempt number, so
            // attempt 2 is retried as 3.
            schedulingContext.retryScheduler.schedule(transportContext, attempt + 1);
        } finally {
            // Placed in finally, so the callback runs on every exit path: success, retry or an
            // uncaught exception.
            runnable.run();
        }
    }
}
