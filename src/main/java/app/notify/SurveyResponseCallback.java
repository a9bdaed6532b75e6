/*
 * Writes a stored string into user preferences when a result arrives, with the integer selector
 * choosing the key. Selector 0 stores it as the early-usage notification response and 1 as the
 * rating-request response. Any other value treats the string as a package name and adds it to the
 * locked-package set, but only when locking all new apps is on and that package is not already
 * locked.
 */
package app.notify;

import app.preferences.AppPreferences;
import app.preferences.UserPreferences;

import com.obridex.androidservice.util.ValueHolder;

import kotlin.jvm.internal.Intrinsics;

import receiver.AppInstallReceiver;

public final class SurveyResponseCallback implements ValueHolder.ResultCallback {
    public final int i;
    public final String value;


    public SurveyResponseCallback(String str, int i) {
        this.i = i;
        this.value = str;
    }

    // i selects which preference update is applied with the stored value.
    @Override
    public final void accept(Object obj) {
        switch (i) {
            case 0:
                AppPreferences dataStore = (UserPreferences) obj;
                Intrinsics.checkNotNullParameter(this.value, "$response");
                dataStore.setString("earlyUsageNotificationResponse", this.value);
                return;
            case 1:
                AppPreferences dataStore2 = (UserPreferences) obj;
                Intrinsics.checkNotNullParameter(this.value, "$response");
                dataStore2.setString("ratingRequestNotificationResponse", this.value);
                return;
            default:
                UserPreferences dataStore3 = (UserPreferences) obj;
                int i2 = AppInstallReceiver.state;
                Intrinsics.checkNotNullParameter(this.value, "$packageName");
                Intrinsics.checkNotNullParameter(dataStore3, "userPrefs");
                // For example, with selector 2, lockAllNewapps true and the package not yet
                // locked, the package is added. If the flag was never stored it reads as false and
                // nothing changes.
                if (dataStore3.getBoolean("lockAllNewapps", false) && !dataStore3.isAppLockedPackage(this.value)) {
                    dataStore3.addToStringSet("appLockPackages", this.value);
                    return;
                }
                return;
        }
    }
}
