/*
 * Exposes UserPreferences.getDnsFilteringEnabledCorrectly as one shared property object that reads
 * the value from whatever receiver is passed to get.
 */
package app.tasks;

import app.preferences.UserPreferences;

import t8.p_2;

public final class DnsFilteringEnabledCorrectlyProperty extends p_2 {
    public static final DnsFilteringEnabledCorrectlyProperty instance = new DnsFilteringEnabledCorrectlyProperty();

    public DnsFilteringEnabledCorrectlyProperty() {
        // The trailing Z in the JVM signature marks a boolean return.
        super("dnsFilteringEnabledCorrectly", "getDnsFilteringEnabledCorrectly()Z");
    }

    @Override
    public final Object get(Object obj) {
        return ((UserPreferences) obj).getDnsFilteringEnabledCorrectly();
    }
}
