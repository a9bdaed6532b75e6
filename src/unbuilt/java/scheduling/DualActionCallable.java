/*
 * Transaction callback that queries the scheduler's event store for one transport context. It
 * picks the query by action: 0 returns pendingCount, and every other value returns pendingEvents.
 */
package scheduling;

import com.obridex.androidservice.app.database.SynchronizedExecutor;
import com.obridex.androidservice.app.transport.TransportContext;

public final class DualActionCallable implements SynchronizedExecutor.TransactionCallback {
    /**
     * Any value other than 0, including a negative one, selects pendingEvents.
     */
    public final int action;
    public final TransportContext transportContext;
    public final SchedulingContext scheduler;

    public DualActionCallable(SchedulingContext schedulerArg, TransportContext contextArg, int action) {
        this.action = action;
        this.scheduler = schedulerArg;
        this.transportContext = contextArg;
    }

    @Override
    public final Object runAction() {
        switch (this.action) {
            case 0:
                return this.scheduler.eventStore.pendingCount(this.transportContext);
            default:
                return this.scheduler.eventStore.pendingEvents(this.transportContext);
        }
    }
}
