package app.clock;

import android.os.SystemClock;

/**
 * Elapsed realtime is monotonic and suits intervals. Wall-clock time can jump when the device
 * clock is changed.
 */
public final class SwitchableClock implements Clock {
    public final int clockType;

    // 0 reads the elapsed realtime, any other type the wall clock
    @Override
    public final long now() {
        switch (this.clockType) {
            case 0:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }

    public SwitchableClock(int i) {
        this.clockType = i;
    }
}
