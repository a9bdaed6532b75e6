package telemetry;

import app.preferences.AppPreferences;
import app.preferences.UserPreferences;
import runtime.PropertyRef;

/**
 * The property is named userId, but it reads the encrypted "encryptedUserId" entry.
 */
public final class UserIdProperty extends PropertyRef {

    public static final UserIdProperty INSTANCE = new UserIdProperty();

    public UserIdProperty() {
        super("userId", "getUserId()Ljava/lang/String;");
    }

    @Override
    public Object get(Object obj) {
        // AppPreferences.DEFAULT_VALUE is what comes back when no entry is stored.
        return ((UserPreferences) obj).getEncrypted("encryptedUserId", AppPreferences.DEFAULT_VALUE);
    }
}
