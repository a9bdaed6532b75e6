/*
 * Click handler that, depending on $opcode, either calls performAction on a SimpleButtonActivity
 * or returns from one of two App Lock screens to CESettingsActivity. Each branch casts the stored
 * Activity: kind 0 needs a SimpleButtonActivity, kind 1 an AppLockAccessLockedAppActivity, and any
 * other kind an AppLockCodeSetupActivity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obridex.androidservice.CESettingsActivity;
import com.obridex.androidservice.base.applock.ui.AppLockAccessLockedAppActivity;
import com.obridex.androidservice.base.applock.ui.AppLockCodeSetupActivity;

public final class SettingsNavClickListener implements View.OnClickListener {
    public final int $opcode;
    public final Activity target;

    public SettingsNavClickListener(Activity activity, int i) {
        this.$opcode = i;
        this.target = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.$opcode;
        Activity activity = this.target;
        switch (i) {
            case 0:
                ((SimpleButtonActivity) activity).performAction();
                return;
            case 1:
                AppLockAccessLockedAppActivity this$0 = (AppLockAccessLockedAppActivity) activity;
                int i2 = AppLockAccessLockedAppActivity.DEFAULT_COUNT;
                Intent intent = new Intent(this$0, (Class<?>) CESettingsActivity.class);
                // Single-top plus clear-top reuse an existing settings screen and close whatever
                // sits above it in the task, instead of stacking another settings screen.
                intent.addFlags(536870912);
                intent.addFlags(67108864);
                this$0.startActivity(intent);
                return;
            default:
                AppLockCodeSetupActivity this$02 = (AppLockCodeSetupActivity) activity;
                int i3 = AppLockCodeSetupActivity.DEFAULT_INDEX;
                Intent intent2 = new Intent(this$02, (Class<?>) CESettingsActivity.class);
                intent2.addFlags(536870912);
                intent2.addFlags(67108864);
                this$02.startActivity(intent2);
                return;
        }
    }
}
