/*
 * Each get returns a new SwitchableClock of type 1, which reads System.currentTimeMillis; the
 * holder keeps one provider.
 */
package app.clock;

import factory.Provider;

public final class WallClockProvider implements Provider {
    @Override
    public final Object get() {
        return new SwitchableClock(1);
    }

    public static final class WallClockHolder {
        public static final WallClockProvider INSTANCE = new WallClockProvider();
    }
}
