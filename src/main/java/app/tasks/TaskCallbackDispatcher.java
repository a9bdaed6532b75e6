package app.tasks;

import app.preferences.UserPreferences;

/**
 * The app's own single-method callback of this class: it reads the screen accountability flag of a
 * user's preferences. The class's other callbacks (Firebase and datatransport bodies) are library
 * code and stay in the copy kept in src/unbuilt/java.
 */
public final class TaskCallbackDispatcher {
    // Selects which of the callbacks this instance performs
    public final int variant;

    /**
     * Reads the screen accountability flag from preferences.
     */
    public Object isScreenAccountabilityEnabled(Object obj) {
        return ((UserPreferences) obj).isScreenAccountabilityEnabled();
    }

    public TaskCallbackDispatcher(int variant) {
        this.variant = variant;
    }
}
