/*
 * Kotlin property reference to UserPreferences.getScreenshotTimestamps, kept as one shared
 * INSTANCE; TelemetryEntryBuilder reads the screenshot timestamps through it, and only when user
 * preferences are present.
 */
package telemetry;

import app.preferences.UserPreferences;
import kotlin.jvm.internal.PropertyReference1Impl;

public final class ScreenshotTimestampsProperty extends PropertyReference1Impl {

    public ScreenshotTimestampsProperty() {
        super(UserPreferences.class, "screenshotTimestamps", "getScreenshotTimestamps()Ljava/util/List;", 0);
    }

    @Override
    public Object get(Object obj) {
        // Casts the receiver to UserPreferences, so any other type throws ClassCastException.
        return ((UserPreferences) obj).getScreenshotTimestamps();
    }

    public static final ScreenshotTimestampsProperty INSTANCE = new ScreenshotTimestampsProperty();
}
