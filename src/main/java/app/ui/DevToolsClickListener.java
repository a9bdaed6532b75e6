/*
 * Dispatches every button on the developer tools screen through one listener type. Each instance
 * is built with an index, and onClick switches on that index to run the button's action against
 * the shared activity. Most actions write to the activity's preference repository and confirm with
 * a toast. Others change the static pending developer code, inject a fake update or fake filter
 * state, restart the VPN service, or start health-check telemetry on a background executor. Two
 * buttons hand off to DevToolsResultCallback, which runs only when a user preference repository is
 * found.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obridex.androidservice.CEDeveloperToolsActivity;
import com.obridex.androidservice.R;
import app.preferences.UserPreferences;
import app.timestamp.Timestamp;
import app.updatecheck.UpdateCheckResponsePayload;
import com.obridex.androidservice.filter.ExternalFilterService;
import filter.check.DohTestMode;
import filter.check.ExternalFilterServiceChecker;
import logging.Logger;
import clock.ResultFactory;
import app.util.SdCodeStore;
import app.monitor.AppStatus;
import com.obridex.androidservice.util.ValueHolder;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Represents an OnClick listener.
 */
public final class DevToolsClickListener implements View.OnClickListener {
    /**
     * Selects the action in onClick. Values 0 to 20 have their own case; any other value,
     * including a negative one, falls to the health-check telemetry action.
     */
    public final int index;
    /**
     * Shared screen whose repositories, services, survey state and static pending code the cases
     * read or change.
     */
    public final CEDeveloperToolsActivity activity;

    /**
     * Binds the listener to one developer tools button.
     * @param index - Which developer tools button this listener handles.
     * @param activity - Developer tools activity.
     */
    public DevToolsClickListener(
            final CEDeveloperToolsActivity activity,
            final int index
    ) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * Performs the developer tools action of the button this listener handles.
     * @param view - The current view being clicked.
     */
    @Override
    public void onClick(View view) {
        switch(index) {
            // Indices 0 and 1 both only close the developer tools screen.
            case 0:
                String pendingCode = CEDeveloperToolsActivity.pendingCode;
                activity.finish();
                return;
            case 1:
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                activity.finish();
                return;
            case 2:
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                EditText sdCodeInput = (EditText) activity.findViewById(R.id.sd_code_input);
                String candidateCode = sdCodeInput.getText().toString();
                // Only a code the activity accepts is stored in the static pendingCode and reveals
                // the developer buttons. Any other input leaves the screen unchanged apart from an
                // error toast.
                if (activity.isValidDeveloperCode(candidateCode)) {
                    CEDeveloperToolsActivity.pendingCode = candidateCode;
                    SdCodeStore.hideKeyboard(activity, sdCodeInput, 2);
                    activity.showDeveloperButtons();
                } else {
                    Toast.makeText(activity, R.string.invalid_sd_code, Toast.LENGTH_SHORT).show();
                }
                return;
            case 3:
                // Schedules the next update check 15000 ms after the repository's idea of now, so
                // a now of 12:00:00 gives 12:00:15. The toast shows that computed time.
                Timestamp updateTime = ResultFactory.now(activity.preferenceRepository).plusMillis(15000L);
                activity.preferenceRepository.setNextUpdateCheckTime(updateTime);
                Toast.makeText(activity,
                        String.format(activity.getString(R.string.update_later_set_update_time_message), updateTime),
                        Toast.LENGTH_LONG).show();
                return;
            case 4:
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                // Throws an unchecked exception out of onClick on purpose. Nothing here catches
                // it, so it reaches the UI thread's uncaught-exception handling and ends the app.
                throw new RuntimeException("BOOM! I meant to crash.");
            case 5:
                // Cases 5 through 12 each append one record to a separate telemetry list in the
                // preference repository, so one click simulates exactly one failure of that kind.
                activity.preferenceRepository.addDohErrorResponseTimestamp();
                Toast.makeText(activity, R.string.added_doh_error_response_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 6:
                activity.preferenceRepository.addDohNoResponseTimestamp();
                Toast.makeText(activity, R.string.added_doh_no_response_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 7:
                activity.preferenceRepository.addClientApiErrorResponseTimestamp();
                Toast.makeText(activity, R.string.added_client_api_error_response_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 8:
                activity.preferenceRepository.addClientApiNoResponseTimestamp();
                Toast.makeText(activity, R.string.added_client_api_no_response_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 9:
                activity.preferenceRepository.addPdlApiErrorResponseTimestamp();
                Toast.makeText(activity, R.string.added_pdl_api_error_response_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 10:
                activity.preferenceRepository.addPdlApiNoResponseTimestamp();
                Toast.makeText(activity, R.string.added_pdl_api_no_response_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 11:
                activity.preferenceRepository.addInternalErrorMillis();
                Toast.makeText(activity, R.string.added_internal_error_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 12:
                activity.preferenceRepository.addFilterCheckFailTimestamp();
                Toast.makeText(activity, R.string.added_filter_check_failure_telemetry, Toast.LENGTH_SHORT).show();
                return;
            case 13:
                AppStatus surveyState = activity.surveyState;
                // A fake update whose download link never answers in time, recommended "now", so
                // the app shows an update as available (as UpdateChecker stores a real answer).
                UpdateCheckResponsePayload fakeUpdate = new UpdateCheckResponsePayload("now", "Android", "Fake-Broken",
                        "https://httpbin.org//delay/15", "https://exampleco.example", "https://exampleco.example");
                // The payload and the availability flag are each written while holding the lock of
                // the same AppStatus object that activity.surveyState refers to.
                synchronized (surveyState) {
                    surveyState.updateCheckResponse = fakeUpdate;
                }
                synchronized (activity.surveyState) {
                    activity.surveyState.updateAvailable = true;
                }
                // Closes this activity and every activity below it in the task once the fake
                // update state has been written.
                activity.finishAffinity();
                return;
            case 14:
                // Index 1 makes the callback reset the survey state. If no user preference
                // repository is found, nothing happens and no toast appears.
                activity.userPreferenceRepositoryProvider.findUserPreferenceRepository()
                        .ifPresent(new DevToolsResultCallback(activity, 1));
                return;
            case 15:
                // Flips the stored flag. The toast describes the new state, so a flag that was
                // disabled reports "enabled".
                boolean serverTimeCorrectionDisabled = activity.preferenceRepository.isServerTimeCorrectionDisabled();
                activity.preferenceRepository.setServerTimeCorrectionDisabled(!serverTimeCorrectionDisabled);
                if (serverTimeCorrectionDisabled) {
                    Toast.makeText(activity, R.string.toggle_server_time_correction_success_enabled, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.toggle_server_time_correction_success_disabled, Toast.LENGTH_SHORT).show();
                }
                Logger.debug("Resetting most timestamps from Dev Tools with serverTimeCorrectionDisabled=%s",
                        activity.preferenceRepository.isServerTimeCorrectionDisabled());
                // Once the flag is toggled, earlier timestamps are dropped. The app repository's
                // timestamp lists are cleared, and so are the screenshot timestamps when user
                // preferences exist. Only then is the reset listener notified.
                activity.preferenceRepository.clearTimestampLists();
                ValueHolder<UserPreferences> userPreferences = activity.userPreferenceRepositoryProvider.findUserPreferenceRepository();
                if (userPreferences.present) {
                    userPreferences.value.clearScreenshotTimestamps();
                }
                activity.timestampResetListener.onTimestampsReset();
                return;
            case 16:
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                Logger.debug("Dev Tools: Calling initExternalFilterInTimeoutTestMode()");
                ExternalFilterService timeoutService = activity.externalFilterService;
                Logger.Tree timeoutLog = Logger.tree;
                timeoutLog.info("ExternalFilterService Entering CleanBrowsing Timeout Test Mode");
                // The service and then its checker each get the timeout mode before their DNS
                // clients are recreated. The answer cache is emptied before the service's client
                // is rebuilt.
                timeoutService.mode = DohTestMode.TIMEOUT;
                evictDnsCache(timeoutService);
                timeoutService.initDnsOverHttpsClient();
                ExternalFilterServiceChecker timeoutChecker = timeoutService.externalFilterServiceChecker;
                timeoutLog.info("ExternalFilterServiceChecker Entering CleanBrowsing Timeout Test Mode");
                timeoutChecker.mode = DohTestMode.TIMEOUT;
                timeoutChecker.createDnsClient();
                Toast.makeText(activity, R.string.make_clean_browsing_timeout_enabled, Toast.LENGTH_SHORT).show();
                return;
            case 17:
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                Logger.debug("Dev Tools: Calling initExternalFilterInErrorTestMode()");
                ExternalFilterService errorService = activity.externalFilterService;
                Logger.Tree errorLog = Logger.tree;
                errorLog.info("ExternalFilterService Entering CleanBrowsing Error Test Mode");
                // Same sequence as the timeout case, using the error mode instead.
                errorService.mode = DohTestMode.ERROR;
                evictDnsCache(errorService);
                errorService.initDnsOverHttpsClient();
                ExternalFilterServiceChecker errorChecker = errorService.externalFilterServiceChecker;
                errorLog.info("ExternalFilterServiceChecker Entering CleanBrowsing Error Test Mode");
                errorChecker.mode = DohTestMode.ERROR;
                errorChecker.createDnsClient();
                Toast.makeText(activity, R.string.make_clean_browsing_error_enabled, Toast.LENGTH_SHORT).show();
                return;
            case 18:
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                Logger.debug("Dev Tools: Calling fakeExternalFilterFailureStats()");
                // Resetting first means the stats hold exactly ten failures afterwards, whatever
                // was recorded before.
                activity.filterCheckStats.reset();
                for (int i = 0; i < 10; i++) {
                    activity.filterCheckStats.recordFailure();
                }
                Toast.makeText(activity, R.string.make_fake_clean_browsing_failure_stats, Toast.LENGTH_SHORT).show();
                return;
            case 19:
                // Inverts the stored whitelist flag and restarts the VPN service. The toast names
                // the new state, as in the time-correction case.
                boolean vpnWhitelistDisabled = activity.preferenceRepository.isVpnAppWhitelistDisabled();
                activity.preferenceRepository.setVpnAppWhitelistDisabled(!vpnWhitelistDisabled);
                Logger.debug("Calling vpnServiceClient.requestRestartService() from Dev Tools Whitelist");
                activity.vpnServiceClient.requestRestartService();
                if (vpnWhitelistDisabled) {
                    Toast.makeText(activity, R.string.toggle_vpn_whitelist_success_enabled, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.toggle_vpn_whitelist_success_disabled, Toast.LENGTH_SHORT).show();
                }
                return;
            case 20:
                // Index 0 makes the callback break the filter config. As with index 1, this
                // happens only when a user preference repository exists.
                activity.userPreferenceRepositoryProvider.findUserPreferenceRepository()
                        .ifPresent(new DevToolsResultCallback(activity, 0));
                return;
            default:
                pendingCode = CEDeveloperToolsActivity.pendingCode;
                Logger.info("Starting sendHealthCheckTelemetryNow() in AsyncTask");
                // The telemetry send runs on AsyncTask's shared executor instead of the UI thread,
                // so the click handler returns at once.
                AsyncTask.execute(activity::sendHealthCheckTelemetryNow);
                return;
        }
    }

    /** Empties the DoH answer cache, so no cached answer outlives the switch of test mode. */
    private static void evictDnsCache(ExternalFilterService service) {
        try {
            service.dnsCache.evictAll();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
