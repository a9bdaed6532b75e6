package dialog;

import android.app.AlertDialog;
import android.content.Context;

import javax.inject.Inject;

import app.di2.AndroidSdkVersionProvider;

/**
 * Hands out AlertDialog builders in the app's light alert style (uninstall and consent prompts).
 */
public final class StyledAlertDialogBuilder {
    public final AndroidSdkVersionProvider androidSdkVersionProvider;

    @Inject
    public StyledAlertDialogBuilder(AndroidSdkVersionProvider androidSdkVersionProvider) {
        this.androidSdkVersionProvider = androidSdkVersionProvider;
    }

    /** The device's own light alert theme from Android 8.0 on, Material's before. */
    public final AlertDialog.Builder createBuilder(Context context) {
        int theme = androidSdkVersionProvider.isAtLeastO()
                ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert;
        return new AlertDialog.Builder(context, theme);
    }
}
