/*
 * Routes the settings screen's buttons by index to app lock setup, subscription management, the
 * home screen, developer tools or uninstall. Every route except the home screen logs an analytics
 * event first. Uninstall asks for confirmation only when user preferences exist and their service
 * status is "Enabled"; otherwise it goes straight to the activity's uninstall helper.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obridex.androidservice.CEDeveloperToolsActivity;
import com.obridex.androidservice.CESettingsActivity;
import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;
import analytics.AnalyticsLogger;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.preferences.UserPreferences;
import app.settings.ui.SettingsDialogClickListener;
import app.settings.ui.UninstallUserInterfaceHelper;
import com.obridex.androidservice.base.applock.ui.AppLockCodeSetupActivity;
import com.obridex.androidservice.util.ValueHolder;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * 0 app lock, 1 subscriptions, 2 home, 3 developer tools, any other value uninstall.
     */
    public final int index;
    public final CESettingsActivity settingsActivity;

    /**
     * Constructs an instance of type SettingsClickListener.
     * @param index - int type.
     * @param settingsActivity - CESettingsActivity type.
     */
    public SettingsClickListener(CESettingsActivity settingsActivity, int index) {
        this.index = index;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        final CESettingsActivity activity = this.settingsActivity;
        switch (this.index) {
            case 0:
                int i = CESettingsActivity.DEFAULT_FLAG;
                AnalyticsLogger analyticsLogger = activity.analyticsProxy;
                analyticsLogger.logEvent("ce_ui_settings_app_lock");
                Intent intent = new Intent(activity, AppLockCodeSetupActivity.class);
                // CLEAR_TOP reuses an existing setup screen by removing the activities above it.
                // NO_HISTORY keeps the setup screen out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
                return;
            case 1:
                int j = CESettingsActivity.DEFAULT_FLAG;
                AnalyticsLogger analyticsLogger2 = activity.analyticsProxy;
                analyticsLogger2.logEvent("ce_ui_settings_manage_iap");
                PreferenceRepository preferenceRepository = activity.preferenceRepository;
                // Builds the store's subscription management link from the SKU kept in the
                // preference repository and this package's name. A plain view intent opens it, and
                // the system resolves the handler.
                String url = "https://play.google.com/store/account/subscriptions?sku="
                        + preferenceRepository.getGoogleIapSubscriptionSku() + "&package=com.obridex.androidservice";
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                return;
            case 2:
                int k = CESettingsActivity.DEFAULT_FLAG;
                Intent intent2 = new Intent(activity, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the current task, so MainActivity
                // starts as its only activity and Back cannot return to settings.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent2);
                return;
            case 3:
                int l = CESettingsActivity.DEFAULT_FLAG;
                AnalyticsLogger analyticsLogger3 = activity.analyticsProxy;
                analyticsLogger3.logEvent("ce_ui_settings_dev_tools");
                // Opens developer tools without extra flags, so it stacks on top of settings.
                activity.startActivity(new Intent(activity, CEDeveloperToolsActivity.class));
                return;
            default:
                int m = CESettingsActivity.DEFAULT_FLAG;
                AnalyticsLogger analyticsLogger4 = activity.analyticsProxy;
                analyticsLogger4.logEvent("ce_ui_settings_uninstall");
                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider = activity.userPreferenceRepositoryProvider;
                // Only a signed-in account whose service status is "Enabled" (active) is asked to
                // confirm; without user preferences the uninstall starts at once.
                ValueHolder<UserPreferences> userPreferences = userPreferenceRepositoryProvider.findUserPreferenceRepository();
                // A missing status or any value other than "Enabled" counts as inactive.
                // Intrinsics.areEqual compares while tolerating null.
                boolean accountStatusActive = userPreferences.present
                        && Intrinsics.areEqual(userPreferences.value.getString("serviceStatus"), "Enabled");
                if (accountStatusActive) {
                    UninstallUserInterfaceHelper uninstallUserInterfaceHelper = activity.uninstallUserInterfaceHelper;
                    // One listener instance is registered for both the Yes and No buttons of the
                    // confirmation dialog.
                    SettingsDialogClickListener clickUninstallAppListener = new SettingsDialogClickListener(uninstallUserInterfaceHelper, activity);
                    uninstallUserInterfaceHelper.dialogFactory.createBuilder(activity).setMessage(R.string.confirm_uninstall_message).setPositiveButton("Yes", clickUninstallAppListener).setNegativeButton("No", clickUninstallAppListener).show();
                } else {
                    UninstallUserInterfaceHelper uninstallUserInterfaceHelper2 = activity.uninstallUserInterfaceHelper;
                    uninstallUserInterfaceHelper2.startUninstall(activity);
                }
                return;
        }
    }
}
