/*
 * Runs a developer tools action on a user preference repository once one has been found.
 * DevToolsClickListener passes an instance to ValueHolder.ifPresent with index 0 or 1, and accept
 * receives the repository. Index 0 strips the DNS filter settings and restarts the VPN service.
 * Any other index clears the early-usage and rating-request notification state and stamps the
 * survey reset time.
 */
package app.ui;

import android.widget.Toast;

import com.obridex.androidservice.CEDeveloperToolsActivity;
import com.obridex.androidservice.R;
import app.preferences.AppPreferences;
import app.preferences.UserPreferences;
import app.timestamp.Timestamp;
import logging.Logger;
import clock.ResultFactory;
import com.obridex.androidservice.util.ValueHolder;

/**
 * Represents a result callback.
 */
public final class DevToolsResultCallback implements ValueHolder.ResultCallback {
    /**
     * 0 selects the filter-config action; any other value selects the survey reset.
     */
    public final int index;
    public final CEDeveloperToolsActivity activity;

    /**
     * Binds the callback to one developer tools action.
     *
     * @param index    - 0 breaks the filter config, any other value resets the survey state.
     * @param activity - Developer Tool Activity.
     */
    public DevToolsResultCallback(
            final CEDeveloperToolsActivity activity,
            final int index
    ) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * Breaks the filter config or resets the survey state, depending on the value of index.
     */
    @Override
    public final void accept(Object userPreferences) {
        switch (index) {
            case 0:
                UserPreferences p;
                // The argument is cast without a check, so accept expects a UserPreferences
                // instance.
                p = (UserPreferences) userPreferences;
                String pendingCode = CEDeveloperToolsActivity.pendingCode;
                // The DNS filtering entry is removed from the services list only when the account
                // does not use the external filter. The DoH URL and filter description are blanked
                // in every case.
                if (!p.usesExternalFilter()) {
                    p.removeFromList("servicesList", "DNS Filtering");
                }
                p.setString("dohUrl", "");
                p.setString("dnsFilterDescription", "");
                Logger.debug("Calling vpnServiceClient.requestRestartService() from Dev Tools filter conf");
                // The restart is requested after all three preference edits have been written.
                activity.vpnServiceClient.requestRestartService();
                Toast.makeText(activity, R.string.break_filter_config_notice, Toast.LENGTH_SHORT).show();
                return;
            default:
                AppPreferences appPreferences = (UserPreferences) userPreferences;
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                // Both notification times go back to Timestamp.ZERO and both responses are
                // blanked. The survey state then records the reset time read from the repository's
                // clock.
                Timestamp epoch = Timestamp.ZERO;
                appPreferences.setTimestamp("showedEarlyUsageNotificationTimeMillis", epoch);
                appPreferences.setString("earlyUsageNotificationResponse", "");
                appPreferences.setTimestamp("showedRateReqNotificationTimeMillis", epoch);
                appPreferences.setString("ratingRequestNotificationResponse", "");
                activity.surveyState.lastResetTime = ResultFactory.now(activity.preferenceRepository);
                Toast.makeText(activity, R.string.reset_survey_state_success_message, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
