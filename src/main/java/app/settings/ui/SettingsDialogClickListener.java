/*
 * Handles clicks on a settings dialog: a positive click calls the helper's uninstall for the
 * stored activity, and a negative click dismisses the dialog.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final UninstallUserInterfaceHelper owner;
    public final Activity activity;

    public SettingsDialogClickListener(UninstallUserInterfaceHelper uninstallUserInterfaceHelper, Activity settingsActivity) {
        this.owner = uninstallUserInterfaceHelper;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        Intrinsics.checkNotNullParameter(this.activity, "$activity");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // The values are DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2); a neutral
        // click (-3) falls through and does nothing.
        if (which == -1) {
            this.owner.uninstall(this.activity);
        } else if (which == -2) {
            dialogInterface.dismiss();
        }
    }
}
