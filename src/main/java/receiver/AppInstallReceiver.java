package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obridex.androidservice.CEApplication;

import javax.inject.Inject;

import app.notify.SurveyResponseCallback;
import app.preferences.UserPreferenceRepositoryProvider;
import logging.Logger;

/**
 * PACKAGE_ADDED: a newly installed app is added to the signed-in user's App Lock list when
 * "lockAllNewapps" is set (SurveyResponseCallback kind 2).
 */
public final class AppInstallReceiver extends BroadcastReceiver {
    public static final int state = 0;

    @Inject
    public UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Injected here, not in the constructor: the receiver can be built before the
        // application's onCreate.
        ((CEApplication) context.getApplicationContext()).getAppComponent().inject(this);
        Uri data = intent.getData();
        // An update of an installed app also sends PACKAGE_ADDED, with EXTRA_REPLACING set: that
        // app is not new, and its lock state stays as the user left it.
        if (data == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        Logger.info("App installed: '%s'", packageName);
        // With no signed-in user there is no App Lock list to add to.
        userPreferenceRepositoryProvider.findUserPreferenceRepository()
                .ifPresent(new SurveyResponseCallback(packageName, 2));
    }
}
