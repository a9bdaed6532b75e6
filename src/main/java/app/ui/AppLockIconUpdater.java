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
    public final int $opcode;
    public final Object activity;
    public final Object icon;
    public final Object label;
    public final Object lockIcon;

    public AppLockIconUpdater(CEAppLockSettingsActivity cEAppLockSettingsActivity, ImageView imageView, TextView textView, ImageView imageView2, int i) {
        this.$opcode = i;
        this.activity = cEAppLockSettingsActivity;
        this.icon = imageView;
        this.label = textView;
        this.lockIcon = imageView2;
    }

    @Override // app.ui.UiAction
    public final void call() {
        int i = this.$opcode;
        Object obj = this.lockIcon;
        Object obj2 = this.label;
        Object obj3 = this.icon;
        Object obj4 = this.activity;
        switch (i) {
            // Case 0 shows the unlocked state: unlocked switch, grey label, and the icon dimmed by
            // white at alpha 128 of 255 (about half). Other opcodes show the locked switch, a cyan
            // label and no filter.
            case 0:
                CEAppLockSettingsActivity cEAppLockSettingsActivity = (CEAppLockSettingsActivity) obj4;
                ImageView imageView = (ImageView) obj3;
                TextView textView = (TextView) obj2;
                ImageView imageView2 = (ImageView) obj;
                int i2 = CEAppLockSettingsActivity.MODE_DEFAULT;
                imageView.setImageResource(R.drawable.switch_unlocked);
                textView.setTextColor(cEAppLockSettingsActivity.getResources().getColor(R.color.grey_10, cEAppLockSettingsActivity.getTheme()));
                imageView2.setColorFilter(Color.argb(128, 255, 255, 255));
                return;
            default:
                CEAppLockSettingsActivity cEAppLockSettingsActivity2 = (CEAppLockSettingsActivity) obj4;
                ImageView imageView3 = (ImageView) obj3;
                TextView textView2 = (TextView) obj2;
                ImageView imageView4 = (ImageView) obj;
                int i3 = CEAppLockSettingsActivity.MODE_DEFAULT;
                imageView3.setImageResource(R.drawable.switch_locked);
                textView2.setTextColor(cEAppLockSettingsActivity2.getResources().getColor(R.color.cyan_4, cEAppLockSettingsActivity2.getTheme()));
                imageView4.clearColorFilter();
                return;
        }
    }
}
