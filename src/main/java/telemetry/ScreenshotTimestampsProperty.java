package telemetry;

import app.preferences.UserPreferences;
import runtime.ReadOnlyPropertyRef;

/**
 * Read-only property reference naming the screenshot timestamps of a UserPreferences.
 */
public final class ScreenshotTimestampsProperty extends ReadOnlyPropertyRef {

    public ScreenshotTimestampsProperty() {
        super("screenshotTimestamps", "getScreenshotTimestamps()Ljava/util/List;");
    }

    @Override
    public Object get(Object obj) {
        // Any argument other than UserPreferences throws ClassCastException.
        return ((UserPreferences) obj).getScreenshotTimestamps();
    }

    public static final ScreenshotTimestampsProperty INSTANCE = new ScreenshotTimestampsProperty();
}
