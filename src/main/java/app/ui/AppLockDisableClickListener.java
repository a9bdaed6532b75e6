/*
 * Click handler for the App Lock settings screen that returns the user to CESettingsActivity, and
 * $opcode decides whether App Lock is torn down first. Kind 0 turns off the three App Lock
 * switches and clears the passcode and the locked-package set before navigating. Any other kind
 * only navigates.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.obridex.androidservice.CEAppLockSettingsActivity;
import com.obridex.androidservice.CESettingsActivity;

import app.preferences.AppPreferences;

public final class AppLockDisableClickListener implements View.OnClickListener {
    public final int $opcode;
    public final CEAppLockSettingsActivity activity;

    public AppLockDisableClickListener(CEAppLockSettingsActivity cEAppLockSettingsActivity, int i) {
        this.$opcode = i;
        this.activity = cEAppLockSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.$opcode;
        CEAppLockSettingsActivity cEAppLockSettingsActivity = this.activity;
        switch (i) {
            case 0:
                // All three switches go off together, so no locking option stays enabled once the
                // lock itself is disabled.
                cEAppLockSettingsActivity.prefs.setBoolean("appLockEnabled", false);
                cEAppLockSettingsActivity.prefs.setBoolean("lockAllNewapps", false);
                cEAppLockSettingsActivity.prefs.setBoolean("lockSwitchUser", false);
                AppPreferences appPreferences = cEAppLockSettingsActivity.prefs;
                // The passcode is written as an empty string, and the package set is removed
                // rather than emptied.
                appPreferences.setString("appLockPasscode", "");
                cEAppLockSettingsActivity.prefs.remove("appLockPackages");
                Intent intent = new Intent(cEAppLockSettingsActivity, (Class<?>) CESettingsActivity.class);
                // 536870912 is FLAG_ACTIVITY_SINGLE_TOP and 67108864 is FLAG_ACTIVITY_CLEAR_TOP:
                // an existing CESettingsActivity in the task is reused and the screens above it
                // are closed, rather than a new copy being stacked.
                intent.addFlags(536870912);
                intent.addFlags(67108864);
                cEAppLockSettingsActivity.startActivity(intent);
                return;
            default:
                // Every App Lock preference is left as it was; only the navigation happens.
                int i2 = CEAppLockSettingsActivity.MODE_DEFAULT;
                Intent intent2 = new Intent(cEAppLockSettingsActivity, (Class<?>) CESettingsActivity.class);
                intent2.addFlags(536870912);
                intent2.addFlags(67108864);
                cEAppLockSettingsActivity.startActivity(intent2);
                return;
        }
    }
}
