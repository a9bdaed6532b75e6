package app.di2;

import android.content.ComponentName;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import accessibility.AppAccessInfo;

/**
 * Which app, and which of its windows, is in front. AppAccessibilityService reports each window
 * change; while that service is not running the front is unknown and both answers are empty.
 */
@Singleton
public final class ForegroundAppResolver {
    private static final ComponentName UNKNOWN = new ComponentName("", "");

    public final Context context;
    public final AppAccessInfo appAccessInfo;
    private ComponentName topActivity = UNKNOWN;

    @Inject
    public ForegroundAppResolver(Context context, AppAccessInfo appAccessInfo) {
        this.context = context;
        this.appAccessInfo = appAccessInfo;
    }

    /** Called by the accessibility service when a window comes to the front. */
    public final synchronized void onWindowStateChanged(String packageName, String className) {
        topActivity = new ComponentName(packageName, className);
    }

    /** The package and class of the window in front. */
    public final synchronized ComponentName topActivityName() {
        return appAccessInfo.isActive() ? topActivity : UNKNOWN;
    }

    public final String getForegroundPackageName() {
        return topActivityName().getPackageName();
    }
}
