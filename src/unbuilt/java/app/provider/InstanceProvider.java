/*
 * Returns a new ProvidedInstance on each get; Holder keeps a single shared provider.
 */
package app.provider;

import di.Provider;

public final class InstanceProvider implements Provider {
    @Override
    public final Object get() {
        return new ProvidedInstance();
    }

    public static final class Holder {
        public static final InstanceProvider INSTANCE = new InstanceProvider();
    }
}
