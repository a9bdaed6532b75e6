/*
 * Returns a new AndroidSdkVersionProvider from each get() call; InstanceHolder.INSTANCE is one
 * shared factory.
 */
package app.di2;

public final class AndroidSdkVersionFactory implements z7.b_2 {

    @Override
    public final Object get() {
        return new AndroidSdkVersionProvider();
    }

    public static final class InstanceHolder {

        public static final AndroidSdkVersionFactory INSTANCE = new AndroidSdkVersionFactory();
    }
}
