/*
 * Abstract scheduling configuration. Subclasses supply a clock and per-priority ConfigValue
 * entries, each with a delta, a maximum allowed delay and constraint flags. computeBackoff
 * combines these with a target time and an attempt number to produce a delay.
 */
package scheduling;

import app.clock.Clock;
import com.obridex.androidservice.app.scheduling.Priority;

import java.util.Map;
import java.util.Set;

public abstract class SchedulerConfig {

    public static abstract class ConfigValue {

        public static abstract class Builder {
        }

        public abstract long getDelta();

        public abstract Set<ConstraintFlag> getFlags();

        public abstract long getMaxAllowedDelay();
    }

    public enum ConstraintFlag {
        NETWORK_UNMETERED,
        DEVICE_IDLE,
        DEVICE_CHARGING
    }

    public abstract Clock getClock();

    public abstract Map<Priority, ConfigValue> getValues();

    /**
     * Throws NullPointerException when the priority has no entry in the map.
     */
    public final long computeBackoff(Priority priority, long time, int attempt) {
        // The time remaining until the target by the clock; it acts as a lower bound on the
        // result.
        long now = time - getClock().now();
        ConfigValue configValue = getValues().get(priority);
        long delta = configValue.getDelta();
        int exponent = attempt - 1;
        // The logarithm base is at least 2; the delay itself uses the configured delta
        long base = delta > 1 ? delta : 2;
        // The factor is never below 1. For example, delta 30,000 at attempt 2 gives 3 × 30,000 × 1
        // = 90,000. Attempt 1 gives exponent 0, so log(0) is negative infinity, the factor is 1
        // and the delay is delta itself.
        double max = Math.max(1.0d, Math.log(10000.0d) / Math.log(base * exponent));
        // The result is clamped between the remaining time and the configured maximum, and the
        // maximum wins if the two conflict.
        return Math.min(Math.max((long) (Math.pow(3.0d, exponent) * delta * max), now), configValue.getMaxAllowedDelay());
    }
}
