/*
 * Base for trackers that watch one condition, keep its latest value in state, and notify a set of
 * listeners through a task executor. Subclasses implement startTracking, stopTracking and
 * getState, and push new values through setState, as NetworkStateCallback does for the network.
 * One lock guards both the listener set and the state. Removing the last listener stops tracking.
 */
package constraints;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;

public abstract class ConstraintTracker<T> {

  public final Context appContext;
  public final r1.a_2 taskExecutor;
  /**
   * The same lock is taken in removeListener and setState, so a listener change and a state change
   * never interleave.
   */
  public final Object lock;
  public final LinkedHashSet<k1.a_2<T>> listeners;
  public T state;

  public ConstraintTracker(Context context, r1.b_2 taskExecutor) {
    this.taskExecutor = taskExecutor;
    // Only the application context is kept; subclasses register and unregister against it.
    Context applicationContext = context.getApplicationContext();
    t8.j_2.d("context.applicationContext", applicationContext);
    this.appContext = applicationContext;
    this.lock = new Object();
    this.listeners = new LinkedHashSet<>();
  }

  public abstract void startTracking();

  public abstract void stopTracking();

  public final void removeListener(l1.b_2 listener) {
    t8.j_2.e("listener", listener);
    Object lock = this.lock;
    synchronized(lock) {
      // Tracking stops only when this call actually removed the listener and the set is now empty.
      // Removing an unknown listener, or one of several, leaves tracking running.
      if (this.listeners.remove(listener) && this.listeners.isEmpty()) {
        this.stopTracking();
      }
      Unit unit = Unit.INSTANCE;
    }
  }

  public abstract T getState();

  public final void setState(final T newState) {
    Object lock = this.lock;
    synchronized(lock) {
      // Listeners are notified when the stored state is null or t8.j_2.a(state, newState) returns
      // false; otherwise the call changes nothing. The executor receives the task while the lock
      // is still held.
      if (this.state == null || !t8.j_2.a(state, newState)) {
        this.state = newState;
        final List listenersList = i8.n_2.b1(listeners);
        // Listeners are notified on the executor with a snapshot of the current set.
        ((r1.b_2)this.taskExecutor).c.execute(new e.e_2(listenersList, 6, this));
        Unit unit = Unit.INSTANCE;
      }
    }
  }

}
