package signup;

import app.preferences.UserPreferences;

import runtime.PropertyReference;

public final class UpgradePathProperty extends PropertyReference {
    public static final UpgradePathProperty INSTANCE = new UpgradePathProperty();

    public UpgradePathProperty() {
        super("upgradePath", "getUpgradePath()Ljava/lang/String;");
    }

    /**
     * Reads the "memberUpgradePath" key, which differs from the property name "upgradePath". obj
     * must be a UserPreferences or the cast throws.
     */
    @Override
    public final Object get(Object obj) {
        return ((UserPreferences) obj).getString("memberUpgradePath");
    }
}
