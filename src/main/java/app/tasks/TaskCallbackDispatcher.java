package app.tasks;

import app.preferences.UserPreferences;

/**
 * The app's lambda among the single-method callbacks R8 merged into one class: it reads the screen
 * accountability flag of a user's preferences. (The Firebase and datatransport callback bodies
 * that R8 merged in are library code: the original is kept in src/unbuilt/java.)
 */
public final class TaskCallbackDispatcher {
    // Selects which of the merged callbacks this instance performs
    public final int variant;

    /**
     * Reads the screen accountability flag from preferences.
     */
    public Object a_6(Object obj) {
        return ((UserPreferences) obj).isScreenAccountabilityEnabled();
    }

    public TaskCallbackDispatcher(int variant) {
        this.variant = variant;
    }
}
