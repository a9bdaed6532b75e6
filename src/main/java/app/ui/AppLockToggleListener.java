/*
 * Checkbox listener for the App Lock settings screen: kind 0 saves the box state into
 * lockAllNewapps, and any other kind saves it into lockSwitchUser.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obridex.androidservice.CEAppLockSettingsActivity;

public final class AppLockToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int $opcode;
    public final CEAppLockSettingsActivity activity;
    public final CheckBox checkBox;

    public AppLockToggleListener(CEAppLockSettingsActivity activity, CheckBox checkBox, int i) {
        this.$opcode = i;
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.$opcode;
        CheckBox checkBox = this.checkBox;
        CEAppLockSettingsActivity context = this.activity;
        switch (i) {
            case 0:
                // The stored value comes from the CheckBox held by this listener rather than from
                // the z argument, so it reflects the box the listener was built with.
                context.prefs.setBoolean("lockAllNewapps", checkBox.isChecked());
                return;
            default:
                context.prefs.setBoolean("lockSwitchUser", checkBox.isChecked());
                return;
        }
    }
}
