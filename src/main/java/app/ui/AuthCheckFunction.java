/*
 * Handles the credentials from a sign-in step, and $opcode picks the path. Kind 0 posts a
 * PostedAction that carries the callback and returns the credentials unchanged. Any other kind
 * checks whether the service is running. If it is not, it routes either to the upgrade sign-up
 * flow or to the callback with NO_SERVICES, and returns NO_SERVICES. If it is, it may reset the
 * filter service, posts the refreshed state, starts monitoring and returns the credentials.
 */
package app.ui;

import android.os.Handler;

import androidx.core.util.Consumer;

import app.auth.AccountStatus;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.filter.ExternalFilterService;

import kotlin.jvm.functions.Function1;

import runnables.PostedAction;

/**
 * Function over AuthenticationCredentials (RetrievalResult.onSuccess). UI work is posted to the
 * handler rather than run inline.
 */
public final class AuthCheckFunction implements Function1 {
    public final int $opcode;
    public final MainActivity activity;
    public final Consumer callback;
    public final Handler handler;

    public AuthCheckFunction(MainActivity mainActivity, Handler handler, ActivityResultConsumer activityResultConsumer, int i) {
        this.$opcode = i;
        this.activity = mainActivity;
        this.handler = handler;
        this.callback = activityResultConsumer;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.$opcode;
        Handler handler = this.handler;
        Consumer callback = this.callback;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                AuthenticationCredentials credentials = (AuthenticationCredentials) obj;
                int i2 = MainActivity.NO_FLAGS;
                PostedAction postedAction = new PostedAction(mainActivity, 9, callback);
                handler.post(postedAction);
                return credentials;
            default:
                Object result = (AuthenticationCredentials) obj;
                int i3 = MainActivity.NO_FLAGS;
                boolean isServiceRunning = mainActivity.isServiceRunning();
                boolean z = true;
                if (!isServiceRunning) {
                    // A failed repository lookup takes the same branch as any memberUpgradePath
                    // other than free_account_upgrade: the callback receives NO_SERVICES.
                    if (!"free_account_upgrade".equals(mainActivity.taskRunner.findUserPreferenceRepository().fold(error -> "", repository -> repository.getString("memberUpgradePath")))) {
                        handler.post(new ConsumeRunnable(callback, AccountStatus.NO_SERVICES, 1));
                    } else {
                        handler.post(new MainActivityTask(mainActivity, 1));
                        // The upgrade flag is set directly on the calling thread. Showing the
                        // refreshed state and opening SignUpActivity with isForUpgrade are
                        // deferred to the handler.
                        mainActivity.settings.setUpgrade(true);
                    }
                    // Both not-running branches replace the result with AccountStatus.NO_SERVICES,
                    // so callers get back either credentials or a status.
                    result = AccountStatus.NO_SERVICES;
                } else {
                    ExternalFilterService externalFilterService = mainActivity.filterManager;
                    // resetService runs only when the DoH client is built. The
                    // refreshed-state UI is posted before monitoring starts, and the credentials
                    // are returned.
                    if (externalFilterService.dnsOverHttpsClient == null) {
                        z = false;
                    }
                    if (z) {
                        externalFilterService.resetService();
                    }
                    handler.post(new MainActivityTask(mainActivity, 2));
                    mainActivity.monitorSource.start();
                }
                return result;
        }
    }
}
