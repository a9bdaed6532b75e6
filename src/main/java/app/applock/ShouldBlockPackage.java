package app.applock;

import javax.inject.Inject;

import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;

import com.obridex.androidservice.util.ValueHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * The App Lock gate: answers whether a package in front must be covered by the passcode screen
 * for the signed-in user.
 */
public final class ShouldBlockPackage {
    public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

    @Inject
    public ShouldBlockPackage(UserPreferenceRepositoryProvider userPreferenceRepositoryProvider) {
        this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
    }

    /** With no signed-in user there is no lock list, and nothing is blocked. */
    public final boolean invoke(String packageName) {
        ValueHolder<UserPreferences> holder = userPreferenceRepositoryProvider.findUserPreferenceRepository();
        return holder.present && matchesAppLock(packageName, holder.value);
    }

    /** A named package other than this app, locked by App Lock and not temporarily let through. */
    public final boolean matchesAppLock(String packageName, UserPreferences preferences) {
        Intrinsics.checkNotNullParameter(packageName, "$packageName");
        boolean isValidPackage = packageName.length() > 0;
        boolean notOwnPackage = !Intrinsics.areEqual(packageName, "com.obridex.androidservice");
        // true ^ isValidPackage is the same as !isValidPackage.
        if ((true ^ isValidPackage) || !notOwnPackage) {
            return false;
        } else if (!preferences.getBoolean("appLockEnabled", false)) {
            return false;
        } else {
            return preferences.isAppLockedPackage(packageName)
                    && !preferences.getStringSet("overrideAppLockPackages").contains(packageName);
        }
    }
}
