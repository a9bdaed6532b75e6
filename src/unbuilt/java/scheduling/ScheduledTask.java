/*
 * Implements three unrelated callbacks over generic fields that each method casts as it needs.
 * runAction treats first as a SchedulingContext, persists the events in second, and records the
 * next request for the context in extra at clock time plus delay. scheduleTask treats first as a
 * TaskExecutor and extra as a TimeUnit, wrapping second as a Callable or a Runnable and scheduling
 * it after delay. persist passes first, second, delay and extra to the session component taken
 * from the provider.
 */
package scheduling;

import com.obridex.androidservice.app.components.SessionComponent;
import com.obridex.androidservice.app.concurrent.CallableTask;
import com.obridex.androidservice.app.database.SynchronizedExecutor;
import com.obridex.androidservice.app.di.Lazy;
import com.obridex.androidservice.app.di.Provider;
import com.obridex.androidservice.app.events.EventStore;
import com.obridex.androidservice.app.session.SessionData;
import com.obridex.androidservice.app.tasks.RunnableTask;
import com.obridex.androidservice.app.tasks.ScheduleCallback;
import com.obridex.androidservice.app.tasks.ScheduleHandler;
import com.obridex.androidservice.app.tasks.TaskExecutor;
import com.obridex.androidservice.app.transport.TransportContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// One class for several callbacks; kind selects the scheduling variant
public final class ScheduledTask implements SynchronizedExecutor.TransactionCallback, ScheduleHandler, Lazy.ProviderSupplier {
    /**
     * Only scheduleTask reads kind. The four-argument constructor fixes it at 0, which takes the
     * Runnable branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final long delay;
    public final Object extra;

    /**
     * Field roles for runAction: events in second, transport context in extra, and delay added to
     * the clock.
     */
    public ScheduledTask(SchedulingContext schedulingContext, Iterable iterable, TransportContext transportContext, long j) {
        this.kind = 0;
        this.first = schedulingContext;
        this.second = iterable;
        this.extra = transportContext;
        this.delay = j;
    }

    /**
     * General constructor. The objects must match whichever callback will run, since no method
     * checks the types before casting.
     */
    public ScheduledTask(Object obj, Object obj2, long j, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.delay = j;
        this.extra = obj3;
    }

    /**
     * Expects first and second to be strings and extra to be a SessionData; a wrong type fails
     * with a ClassCastException when this runs.
     */
    @Override
    public final void persist(Provider database) {
        ((SessionComponent) database.get()).prepareSession((String) this.first, (String) this.second, this.delay, (SessionData) this.extra);
    }

    @Override
    public final ScheduledFuture scheduleTask(ScheduleCallback callback) {
        switch (this.kind) {
            case 1:
                TaskExecutor taskExecutor = (TaskExecutor) this.first;
                Callable callable = (Callable) this.second;
                TimeUnit timeUnit = (TimeUnit) this.extra;
                // Forces a NullPointerException for a null executor before the wrapper is built.
                taskExecutor.getClass();
                CallableTask callableTask = new CallableTask(taskExecutor, callable, callback, 1);
                // delay is read in the unit held in extra; for example, delay 5 with
                // TimeUnit.SECONDS fires after five seconds.
                return taskExecutor.scheduledExecutor.schedule(callableTask, this.delay, timeUnit);
            default:
                TaskExecutor taskExecutor2 = (TaskExecutor) this.first;
                Runnable runnable = (Runnable) this.second;
                TimeUnit timeUnit2 = (TimeUnit) this.extra;
                taskExecutor2.getClass();
                RunnableTask runnableTask = new RunnableTask(taskExecutor2, runnable, callback, 2);
                return taskExecutor2.scheduledExecutor.schedule(runnableTask, this.delay, timeUnit2);
        }
    }

    @Override
    public final Object runAction() {
        SchedulingContext schedulingContext = (SchedulingContext) this.first;
        EventStore eventStore = schedulingContext.eventStore;
        // Events are persisted before the next request time is recorded.
        eventStore.persistEvents((Iterable) this.second);
        // For example, a clock at 10,000 and a delay of 2,000 give a next request time of 12,000.
        long now = schedulingContext.clock.now() + this.delay;
        eventStore.scheduleNextRequest(now, (TransportContext) this.extra);
        return null;
    }
}
