package app.ui;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.obridex.androidservice.CEAppLockSettingsActivity;
import com.obridex.androidservice.R;

/**
 * The look of one App Lock settings row: kind 0 the unlocked look, any other kind the locked look.
 */
public final class AppLockIconUpdater implements UiAction {
    public final int kind;
    public final CEAppLockSettingsActivity activity;
    public final ImageView lockSwitch;
    public final TextView appName;
    public final ImageView appIcon;

    public AppLockIconUpdater(CEAppLockSettingsActivity activity, ImageView lockSwitch, TextView appName, ImageView appIcon, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.lockSwitch = lockSwitch;
        this.appName = appName;
        this.appIcon = appIcon;
    }

    @Override // app.ui.UiAction
    public final void call() {
        switch (kind) {
            // Case 0 shows the unlocked state: unlocked switch, grey label, and the icon dimmed by
            // white at alpha 128 of 255 (about half). Other kinds show the locked switch, a cyan
            // label and no filter.
            case 0:
                lockSwitch.setImageResource(R.drawable.switch_unlocked);
                appName.setTextColor(activity.getResources().getColor(R.color.grey_10, activity.getTheme()));
                appIcon.setColorFilter(Color.argb(128, 255, 255, 255));
                return;
            default:
                lockSwitch.setImageResource(R.drawable.switch_locked);
                appName.setTextColor(activity.getResources().getColor(R.color.cyan_4, activity.getTheme()));
                appIcon.clearColorFilter();
                return;
        }
    }
}
