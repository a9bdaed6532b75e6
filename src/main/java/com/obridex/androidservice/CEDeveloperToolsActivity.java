package com.obridex.androidservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.joda.time.LocalDate;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;

import ability.ScreenstateNextTimeUpdater;
import app.monitor.AppStatus;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.timestamp.Timestamp;
import app.timestamp.TimestampRange;
import app.ui.DevToolsClickListener;
import clock.ResultFactory;
import com.obridex.androidservice.filter.ExternalFilterService;
import filter.check.ExternalFilterStats;
import logging.Logger;
import telemetry.TelemetryEntryBuilder;
import telemetry.TelemetryUploader;
import vpn.VpnServiceClient;

/**
 * Developer tools for support staff. The buttons stay hidden until a support diagnostic code for
 * yesterday, today or tomorrow is entered; DevToolsClickListener kinds 0 to 21 are the actions.
 */
public final class CEDeveloperToolsActivity extends Activity {
    /** The last accepted support code; while it is still valid, the tools open unlocked. */
    public static String pendingCode;

    /** The buttons' ids in DevToolsClickListener kind order. */
    private static final int[] BUTTON_IDS = {
            R.id.dev_tools_back, R.id.dev_tools_close, R.id.sd_code_submit, R.id.dev_tools_update_later,
            R.id.dev_tools_crash, R.id.dev_tools_doh_error, R.id.dev_tools_doh_no_response,
            R.id.dev_tools_client_api_error, R.id.dev_tools_client_api_no_response,
            R.id.dev_tools_pdl_api_error, R.id.dev_tools_pdl_api_no_response,
            R.id.dev_tools_internal_error, R.id.dev_tools_filter_check_failure,
            R.id.dev_tools_fake_broken_update, R.id.dev_tools_reset_survey_state,
            R.id.dev_tools_toggle_server_time_correction, R.id.dev_tools_doh_timeout_mode,
            R.id.dev_tools_doh_error_mode, R.id.dev_tools_fake_filter_failures,
            R.id.dev_tools_toggle_vpn_whitelist, R.id.dev_tools_break_filter_config,
            R.id.dev_tools_send_health_check_telemetry,
    };

    @Inject
    public PreferenceRepository preferenceRepository;

    @Inject
    public AppStatus surveyState;

    @Inject
    public UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

    @Inject
    public ScreenstateNextTimeUpdater timestampResetListener;

    @Inject
    public ExternalFilterService externalFilterService;

    @Inject
    public ExternalFilterStats filterCheckStats;

    @Inject
    public VpnServiceClient vpnServiceClient;

    @Inject
    public TelemetryEntryBuilder healthCheckTelemetryPayloadBuilder;

    @Inject
    public TelemetryUploader telemetryUploadService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CEApplication) getApplication()).getAppComponent().inject(this);
        setContentView(R.layout.activity_developer_tools);

        for (int index = 0; index < BUTTON_IDS.length; index++) {
            findViewById(BUTTON_IDS[index]).setOnClickListener(new DevToolsClickListener(this, index));
        }

        if (pendingCode != null && isValidDeveloperCode(pendingCode)) {
            ((EditText) findViewById(R.id.sd_code_input)).setText(pendingCode);
            showDeveloperButtons();
        }
    }

    /**
     * The code for a day is the MD5 of the salted ddMMyyyy date: its first nine hex digits, with
     * a to f read as 0 to 5, grouped NNN-NNN-NNN.
     */
    public boolean isValidDeveloperCode(String code) {
        LocalDate today = ResultFactory.now(preferenceRepository).toDateTime().toLocalDate();
        for (LocalDate day = today.minusDays(1); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            String formattedDate = String.format("%02d%02d%04d", day.getDayOfMonth(), day.getMonthOfYear(), day.getYear());
            String saltedDate = "SD_SALT_PLACEHOLDER" + formattedDate + "SD_SALT_PLACEHOLDER";
            byte[] digest;
            try {
                digest = MessageDigest.getInstance("MD5").digest(saltedDate.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            String hash = String.format("%032x", new BigInteger(1, digest));
            StringBuilder expectedCode = new StringBuilder();
            for (char c : hash.substring(0, 9).toCharArray()) {
                expectedCode.append(c >= 'a' && c <= 'f' ? (char) ('0' + (c - 'a')) : c);
            }
            expectedCode.insert(6, '-').insert(3, '-');
            if (expectedCode.toString().equals(code)) {
                return true;
            }
        }
        return false;
    }

    public void showDeveloperButtons() {
        findViewById(R.id.sd_code_layout).setVisibility(View.GONE);
        findViewById(R.id.developer_buttons).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the health-check telemetry from the last report up to now and uploads it, as the
     * hourly worker does. Runs off the UI thread.
     */
    public void sendHealthCheckTelemetryNow() {
        Timestamp now = preferenceRepository.currentTimestamp();
        TimestampRange range = new TimestampRange(preferenceRepository.getLastTelemetryReportedTimestampMillis(), now);
        Logger.info("sendHealthCheckTelemetryNow() result=%s",
                telemetryUploadService.invoke(healthCheckTelemetryPayloadBuilder.invoke(range)));
    }
}
