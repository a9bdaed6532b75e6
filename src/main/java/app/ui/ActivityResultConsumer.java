/*
 * Reacts to an AccountStatus delivered to a MainActivity, and $opcode picks one of two responses.
 * Kind 0 reports a sign-in error with a false flag and then resets the sign-in form. Any other
 * kind first shuts down the activity's inactive-account executor for NO_SERVICES or
 * ACCOUNT_CANCELLED. It then reports the error with a true flag and shows the refreshed-settings
 * state.
 */
package app.ui;

import app.auth.AccountStatus;

import androidx.core.util.Consumer;

import com.obridex.androidservice.MainActivity;

import logging.Logger;

public final class ActivityResultConsumer implements Consumer {
    public final int $opcode;
    public final MainActivity activity;

    public ActivityResultConsumer(MainActivity mainActivity, int i) {
        this.$opcode = i;
        this.activity = mainActivity;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        int i = this.$opcode;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                AccountStatus accountStatus = (AccountStatus) obj;
                int i2 = MainActivity.NO_FLAGS;
                mainActivity.handleSignInError(accountStatus, false);
                mainActivity.resetSignInForm();
                return;
            default:
                AccountStatus authStatus = (AccountStatus) obj;
                int i3 = MainActivity.NO_FLAGS;
                // Only these two statuses stop the executor; every other status goes straight to
                // the error report and refresh.
                if (authStatus == AccountStatus.NO_SERVICES || authStatus == AccountStatus.ACCOUNT_CANCELLED) {
                    Object[] args = {authStatus};
                    Logger.instance.log("Calling inactiveAccountFeatureShutdownExecutor for: %s", args);
                    mainActivity.inactiveAccountFeatureShutdownExecutor.shutdown();
                }
                mainActivity.handleSignInError(authStatus, true);
                mainActivity.showSettingsRefreshed();
                return;
        }
    }
}
