/*
 * Immutable value implementation of SchedulerConfig holding a clock and a priority-to-ConfigValue
 * map. The constructor rejects null for either with a NullPointerException naming the field,
 * checking the clock first. Equality, hash code and toString are built from exactly these two
 * values.
 */
package scheduling;

import app.clock.Clock;
import com.obridex.androidservice.app.scheduling.Priority;

import java.util.Map;

public final class AutoSchedulerConfig extends SchedulerConfig {
    public final Clock clock;
    public final Map<Priority, ConfigValue> values;

    public AutoSchedulerConfig(Clock clock, Map<Priority, ConfigValue> map) {
        if (clock != null) {
            this.clock = clock;
            if (map != null) {
                this.values = map;
                return;
            }
            throw new NullPointerException("Null values");
        }
        throw new NullPointerException("Null clock");
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SchedulerConfig)) {
            return false;
        }
        SchedulerConfig schedulerConfig = (SchedulerConfig) obj;
        // Compares through the abstract getters, so any SchedulerConfig with an equal clock and
        // equal values counts as equal.
        return this.clock.equals(schedulerConfig.getClock()) && this.values.equals(schedulerConfig.getValues());
    }

    public int hashCode() {
        // Mixes both field hashes so that configs equal under equals get the same hash.
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override // scheduling.SchedulerConfig
    public Clock getClock() {
        return this.clock;
    }

    @Override // scheduling.SchedulerConfig
    public Map<Priority, ConfigValue> getValues() {
        return this.values;
    }

    public String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
