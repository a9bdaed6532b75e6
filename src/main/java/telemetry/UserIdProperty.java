/*
 * Kotlin property reference to UserPreferences.getUserId with one shared INSTANCE;
 * TelemetryEntryBuilder casts its result to String and uses it as the batch's user id.
 */
package telemetry;

import app.preferences.UserPreferences;
import kotlin.jvm.internal.PropertyReference1Impl;

public final class UserIdProperty extends PropertyReference1Impl {

    public static final UserIdProperty INSTANCE = new UserIdProperty();

    public UserIdProperty() {
        super(UserPreferences.class, "userId", "getUserId()Ljava/lang/String;", 0);
    }

    @Override
    public Object get(Object obj) {
        // "" is what comes back when no entry is stored.
        return ((UserPreferences) obj).getUserId();
    }
}
