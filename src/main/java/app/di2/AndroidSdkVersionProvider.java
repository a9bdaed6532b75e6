package app.di2;

import android.os.Build;

import javax.inject.Inject;

/**
 * Answers which Android features the running SDK level has.
 */
public final class AndroidSdkVersionProvider {

    @Inject
    public AndroidSdkVersionProvider() {
    }

    /** Android 8.0 (O) and later: java.nio.file, notification channels, Failsafe calls, foreground services. */
    public boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Android 8.0 (O) and later group notifications into channels. */
    public boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Android 11 (R) and later take screenshots through accessibility, without screen casting. */
    public boolean supportsNoScreenCastScreenshots() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
