/*
 * Property reference for UserPreferences.upgradePath, shared as one singleton instance. Reading it
 * through get returns the string stored under the key memberUpgradePath.
 */
package signup;

import app.preferences.UserPreferences;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class UpgradePathProperty extends PropertyReference1Impl {
    public static final UpgradePathProperty INSTANCE = new UpgradePathProperty();

    public UpgradePathProperty() {
        super(UserPreferences.class, "upgradePath", "getUpgradePath()Ljava/lang/String;", 0);
    }

    @Override
    public final Object get(Object obj) {
        return ((UserPreferences) obj).getString("memberUpgradePath");
    }
}
