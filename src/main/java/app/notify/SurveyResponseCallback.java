package app.notify;

import app.holder.ValueHolder;
import app.preferences.AppPreferences;
import app.preferences.UserPreferences;

import receiver.AppInstallReceiver;

import t8.j_2;

/**
 * i picks the branch. For 0 and 1, value is a survey response. For any other i, value is a package
 * name.
 */
public final class SurveyResponseCallback implements ValueHolder.ResultCallback {
    public final int i;
    public final String value;


    public SurveyResponseCallback(String str, int i) {
        this.i = i;
        this.value = str;
    }

    // i selects which preference update is applied with the stored value.
    @Override
    public final void onResult(Object obj) {
        switch (i) {
            case 0:
                // Every branch casts obj to UserPreferences, so any other type throws
                // ClassCastException.
                AppPreferences dataStore = (UserPreferences) obj;
                j_2.e("$response", this.value);
                dataStore.putString("earlyUsageNotificationResponse", this.value);
                return;
            case 1:
                AppPreferences dataStore2 = (UserPreferences) obj;
                j_2.e("$response", this.value);
                dataStore2.putString("ratingRequestNotificationResponse", this.value);
                return;
            default:
                UserPreferences dataStore3 = (UserPreferences) obj;
                int i2 = AppInstallReceiver.state;
                j_2.e("$packageName", this.value);
                j_2.e("userPrefs", dataStore3);
                // Adds the package only when lockAllNewapps is set (it defaults to false) and the
                // package is not already locked, so the set gets no duplicate.
                if (dataStore3.getBoolean("lockAllNewapps", false) && !dataStore3.isAppLockedPackage(this.value)) {
                    dataStore3.addToSet("appLockPackages", this.value);
                    return;
                }
                return;
        }
    }
}
