package work.impl;

import android.os.PowerManager;

import java.util.WeakHashMap;

/**
 * A utility class to track the different {@link PowerManager.WakeLock} acquired.
 */

public final class WakeLocks {
    public static final WakeLocks INSTANCE = new WakeLocks();

    /**
     * Weak keys: an entry disappears once its wake lock is otherwise unreachable.
     */
    public static final WeakHashMap<PowerManager.WakeLock, String> wakeLocks = new WeakHashMap<>();
}
