package app.settings.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

import dialog.StyledAlertDialogBuilder;

/**
 * Uninstalls the app from its own screens: an active device admin would block the system
 * uninstall, so it is dropped first, then the system uninstall prompt for this package opens.
 */
public final class UninstallUserInterfaceHelper {
    /** The app's device-admin receiver, named by class so this helper does not load it. */
    public static final String DEVICE_ADMIN_RECEIVER = "com.obridex.androidservice.CEDeviceAdminReceiver";

    /** Builds the confirmation dialogs that callers show before uninstalling. */
    public final StyledAlertDialogBuilder dialogFactory;

    @Inject
    public UninstallUserInterfaceHelper(StyledAlertDialogBuilder dialogFactory) {
        this.dialogFactory = dialogFactory;
    }

    public final void uninstall(Activity activity) {
        DevicePolicyManager devicePolicyManager = activity.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(activity, DEVICE_ADMIN_RECEIVER);
        if (devicePolicyManager.isAdminActive(admin)) {
            devicePolicyManager.removeActiveAdmin(admin);
        }
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName())));
    }

    /** The name the settings screen calls; the same uninstall. */
    public final void startUninstall(Activity activity) {
        uninstall(activity);
    }
}
