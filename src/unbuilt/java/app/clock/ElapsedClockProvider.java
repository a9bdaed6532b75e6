/*
 * Each get returns a new SwitchableClock of type 0, which reads SystemClock.elapsedRealtime; the
 * holder keeps one provider.
 */
package app.clock;

import factory.Provider;

public final class ElapsedClockProvider implements Provider {
    @Override
    public final Object get() {
        return new SwitchableClock(0);
    }

    public static final class ElapsedClockHolder {
        public static final ElapsedClockProvider INSTANCE = new ElapsedClockProvider();
    }
}
