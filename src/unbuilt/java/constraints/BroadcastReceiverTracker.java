/*
 * Tracks a condition through a broadcast receiver. Each subclass supplies the IntentFilter, and
 * startTracking and stopTracking register and unregister the tracker's one receiver on the
 * application context kept by ConstraintTracker. ConstraintTracker.removeListener calls
 * stopTracking once the last listener is removed.
 */
package constraints;

import android.content.Context;
import android.content.IntentFilter;

public abstract class BroadcastReceiverTracker<T> extends ConstraintTracker<T> {

  public final TrackerReceiver receiver;

  public BroadcastReceiverTracker(Context context, r1.b_2 taskExecutor) {
    super(context, taskExecutor);
    // The receiver is created once per tracker and reused across every start and stop cycle.
    this.receiver = new TrackerReceiver((BroadcastReceiverTracker<Object>) this);
  }

  @Override
  public final void startTracking() {
    f1.l_2.d()
        .a(BroadcastReceiverTag.TAG, this.getClass().getSimpleName().concat(": registering receiver"));
    IntentFilter intentFilter = this.getIntentFilter();
    // getIntentFilter is called again on each start, so a subclass may return a new filter each
    // time.
    this.appContext.registerReceiver(this.receiver, intentFilter);
  }

  @Override
  public final void stopTracking() {
    f1.l_2.d()
        .a(BroadcastReceiverTag.TAG, this.getClass().getSimpleName().concat(": unregistering receiver"));
    TrackerReceiver receiver = this.receiver;
    // Android throws IllegalArgumentException when unregistering a receiver that is not
    // registered, so this must follow a matching startTracking.
    this.appContext.unregisterReceiver(receiver);
  }


  public abstract IntentFilter getIntentFilter();
}
