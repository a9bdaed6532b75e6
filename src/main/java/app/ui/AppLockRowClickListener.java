/*
 * Shared click handler whose three extra slots hold different objects depending on $opcode. Kind 0
 * flips one app in or out of the locked-package set and then runs the UiAction for the new state.
 * Any other kind toggles an EditText between showing and hiding its characters and swaps the eye
 * icon to match.
 */
package app.ui;

import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obridex.androidservice.CEAppLockSettingsActivity;
import com.obridex.androidservice.InstalledAppList;
import com.obridex.androidservice.R;

import app.preferences.AppPreferences;

public final class AppLockRowClickListener implements View.OnClickListener {
    /**
     * Kind 0 uses these slots for the AppInfo, the action run after unlocking and the action run
     * after locking. Otherwise they hold the visible transformation, the hiding transformation and
     * the toggle ImageView.
     */
    public final Object extra1;
    public final Object extra2;
    public final Object extra3;
    public final int opcode;
    public final KeyEvent.Callback target;

    public AppLockRowClickListener(KeyEvent.Callback obj, Object obj2, Object obj3, Object obj4, int i) {
        this.opcode = i;
        this.target = obj;
        this.extra1 = obj2;
        this.extra2 = obj3;
        this.extra3 = obj4;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.opcode;
        KeyEvent.Callback obj = this.target;
        // The locals are cross-named: local extra1 holds field extra3, obj2 holds field extra2,
        // and obj3 holds field extra1.
        Object extra1 = this.extra3;
        Object obj2 = this.extra2;
        Object obj3 = this.extra1;
        switch (i) {
            case 0:
                CEAppLockSettingsActivity this$0 = (CEAppLockSettingsActivity) obj;
                InstalledAppList.AppInfo appInfo = (InstalledAppList.AppInfo) obj3;
                UiAction successAction = (UiAction) obj2;
                UiAction errorAction = (UiAction) extra1;
                // A locked package is removed and the second-slot action runs. An unlocked one is
                // added to appLockPackages and the third-slot action runs, so exactly one action
                // runs per click.
                if (this$0.prefs.isAppLockedPackage(appInfo.packageName)) {
                    this$0.prefs.removeAppLockPackage(appInfo.packageName);
                    successAction.call();
                    return;
                } else {
                    AppPreferences appPreferences = this$0.prefs;
                    String packageName = appInfo.packageName;
                    appPreferences.addToStringSet("appLockPackages", packageName);
                    errorAction.call();
                    return;
                }
            default:
                EditText text = (EditText) obj;
                TransformationMethod displayAsNormal = (TransformationMethod) obj3;
                TransformationMethod hideChars = (TransformationMethod) obj2;
                ImageView imageView = (ImageView) extra1;
                // The selection is read before the transformation changes and set back afterwards,
                // so the cursor and any highlighted range stay in place.
                int selectionStart = text.getSelectionStart();
                int selectionEnd = text.getSelectionEnd();
                if (text.getTransformationMethod().equals(displayAsNormal)) {
                    text.setTransformationMethod(hideChars);
                    imageView.setImageResource(R.drawable.hide_password);
                } else {
                    text.setTransformationMethod(displayAsNormal);
                    imageView.setImageResource(R.drawable.show_password);
                }
                text.setSelection(selectionStart, selectionEnd);
                return;
        }
    }
}
