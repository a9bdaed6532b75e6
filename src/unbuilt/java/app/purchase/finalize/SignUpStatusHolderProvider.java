/*
 * Each get call builds a new SignUpStatusHolder; InstanceHolder keeps one shared instance of the
 * provider itself.
 */
package app.purchase.finalize;

public final class SignUpStatusHolderProvider implements z7.b_2 {
    @Override
    public final Object get() {
        return new SignUpStatusHolder();
    }

    public static final class InstanceHolder {
        public static final SignUpStatusHolderProvider INSTANCE = new SignUpStatusHolderProvider();
    }
}
