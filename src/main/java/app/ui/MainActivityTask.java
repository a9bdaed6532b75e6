/*
 * Runnable bound to a MainActivity whose $opcode picks one step. Kind 0 starts a background
 * sign-in with the saved credentials. Kind 1 shows the refreshed settings and opens sign-up for an
 * upgrade. Any other kind only shows the refreshed settings.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.iap.ui.SignUpActivity;

import logging.Logger;

public final class MainActivityTask implements java.lang.Runnable {
    public final int $opcode;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int i) {
        this.$opcode = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.$opcode;
        MainActivity this$0 = this.activity;
        switch (i) {
            case 0:
                int i2 = MainActivity.NO_FLAGS;
                Logger.debug("refreshFromServer() task started");
                String username = this$0.settings.getUser();
                String credentialPassword = this$0.settings.getTextPassword();
                // Only the user name and text password come from settings; the two trailing nulls
                // leave the remaining credential fields empty.
                AuthenticationCredentials credentials = new AuthenticationCredentials(username, credentialPassword, null, null);
                SignInRunnable credentialsTask = new SignInRunnable(this$0, credentials, 1);
                // AsyncTask.execute hands the sign-in to the shared serial background executor, so
                // this run returns without waiting for it.
                AsyncTask.execute(credentialsTask);
                return;
            case 1:
                int i3 = MainActivity.NO_FLAGS;
                this$0.showSettingsRefreshed();
                Intent intent = new Intent(this$0, (Class<?>) SignUpActivity.class);
                intent.putExtra("isForUpgrade", true);
                this$0.startActivity(intent);
                return;
            default:
                int i4 = MainActivity.NO_FLAGS;
                this$0.showSettingsRefreshed();
                return;
        }
    }
}
