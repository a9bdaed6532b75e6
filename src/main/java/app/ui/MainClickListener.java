package app.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obridex.androidservice.CEDeviceAdminReceiver;
import com.obridex.androidservice.CEGetScreenCastPermissionActivity;
import com.obridex.androidservice.CEGetVPNPermissionActivity;
import com.obridex.androidservice.CESettingsActivity;
import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;
import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.base.contact.ui.ContactUsActivity;
import com.obridex.androidservice.iap.ui.SignUpActivity;
import com.obridex.androidservice.pdl.edi.suggestion.Suggestion;

import app.monitor.MonitorState;
import app.preferences.PreferenceRepository;
import app.signin.ApiToggleResult;
import app.suggestion.SuggestionFactory;
import app.util.SdCodeStore;

import kotlin.jvm.internal.Intrinsics;

// Click handler for the main screen's buttons; the kind picks the button.
public final class MainClickListener implements View.OnClickListener {

    private final int kind;
    private final MainActivity activity;

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Despite its name, view2 is the activity, not the clicked view.
        MainActivity view2 = activity;

        // Each kind is one button. Every kind above 17 falls into the sign-up body.
        switch (kind) {
            case 0: {
                view2.analytics.logEvent("ce_ui_signin_sign_in");
                view2.settings.setSignUpProcessIsPending(false);
                final EditText editText = (EditText) view2.findViewById(R.id.username_text);
                final EditText editText2 = (EditText) view2.findViewById(R.id.password_text);
                final Button button = (Button) view2.findViewById(R.id.signin_button);
                final Button button2 = (Button) view2.findViewById(R.id.uninstall_button);
                // Input is trimmed, so whitespace-only fields count as empty.
                String string = editText.getText().toString().trim();
                String string2 = editText2.getText().toString().trim();

                // The fields and buttons stay disabled while the request runs, which blocks a
                // second submission. On empty input they are left enabled.
                if (!string.isEmpty() && !string2.isEmpty()) {
                    view2.findViewById(R.id.progress_bar_holder).setVisibility(View.VISIBLE);
                    editText.setEnabled(false);
                    editText2.setEnabled(false);
                    button.setEnabled(false);
                    button2.setEnabled(false);
                    // Special credentials switch between the production and the test API.
                    boolean prodModeRequested = Intrinsics.areEqual("prodAPImode", string);
                    MonitorState monitorState = view2.appMonitor;
                    PreferenceRepository preferenceRepository = view2.settings;
                    ApiToggleResult apiToggleResult;
                    // A switch happens only when the current mode differs from the requested one.
                    // Switch credentials typed in the mode already active fall through to an
                    // ordinary sign-in with those literal strings.
                    if (prodModeRequested && Intrinsics.areEqual("do API switch", string2) && preferenceRepository.isUseTestApis()) {
                        preferenceRepository.setUseTestApis(false);
                        // The reset flag is set under the monitor's lock, the same lock used for
                        // delayMillis when opening the password page.
                        synchronized (monitorState) {
                            monitorState.resetRequested = true;
                        }
                        apiToggleResult = ApiToggleResult.TO_PRODUCTION;
                    } else if (Intrinsics.areEqual("testAPImode", string) && Intrinsics.areEqual("do API switch", string2)
                            && !preferenceRepository.isUseTestApis()) {
                        preferenceRepository.setUseTestApis(true);
                        synchronized (monitorState) {
                            monitorState.resetRequested = true;
                        }
                        apiToggleResult = ApiToggleResult.TO_TEST;
                    } else {
                        apiToggleResult = ApiToggleResult.NO_TOGGLE;
                    }
                    if (apiToggleResult != ApiToggleResult.NO_TOGGLE) {
                        String username = view2.settings.getUser();
                        // With no region or access token there is no session to refresh, so the
                        // initial sign-in screen is shown instead.
                        if (username.isEmpty() || view2.settings.getTextPassword().isEmpty()) {
                            view2.showSignInScreen(MainActivity.SignInScreen.INITIAL);
                        } else {
                            // Marking the activity busy and making refresh unclickable stops a
                            // second refresh from starting while this one runs. This is the same
                            // sequence as kind 4.
                            view2.busy = true;
                            view2.refreshButton.setClickable(false);
                            view2.findViewById(R.id.progress_bar_holder).setVisibility(View.VISIBLE);
                            AsyncTask.execute(new MainActivityTask(view2, 0));
                        }
                        if (apiToggleResult == ApiToggleResult.TO_PRODUCTION) {
                            Toast.makeText(view2, R.string.switched_api_mode_production, Toast.LENGTH_SHORT).show();
                        } else if (apiToggleResult == ApiToggleResult.TO_TEST) {
                            Toast.makeText(view2, R.string.switched_api_mode_test, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        final AuthenticationCredentials credentialsFromPreferences =
                                new AuthenticationCredentials(string, string2, null, null);
                        // AsyncTask.execute runs sign-in on a background executor, so the blocking
                        // authenticator call never runs on the UI thread.
                        AsyncTask.execute(new SignInRunnable(view2, credentialsFromPreferences, 0));
                    }
                    return;
                } else {
                    view2.showErrorDialog(view2.getString(R.string.empty_username_password_message));
                    return;
                }
            }

            case 1: {
                view2.analytics.logEvent("ce_ui_signin_forgot_password");
                view2.settings.setSignUpProcessIsPending(false);
                SdCodeStore.hideKeyboard(view2, view2.getCurrentFocus(), 2);
                final MonitorState monitorState = view2.appMonitor;
                synchronized (monitorState) {
                    // Sets a 120000 ms (two minute) monitor delay before the browser takes the
                    // foreground.
                    monitorState.delayMillis = 120000L;
                }
                SdCodeStore.openUrl(view2.getApplicationContext(), "https://my.service.example/#/forgot-password");
                break;
            }

            case 2: {
                int i = MainActivity.NO_FLAGS;
                view2.exit();
                break;
            }

            case 3: {
                view2.analytics.logEvent("ce_ui_switch_user");
                SuggestionFactory suggestionFactory = view2.resourceHelper;
                suggestionFactory.getClass();
                final Suggestion switchUserEmail = new Suggestion("1.0.0",
                        suggestionFactory.getUrlSafeUsername(),
                        Suggestion.SA_REPORT_ASAP_REQUEST);
                // The file is written before the switch-user screen is shown.
                view2.settingsHelper.writeFile("su.dat", switchUserEmail.asJson());
                view2.showSignInScreen(MainActivity.SignInScreen.SWITCH_USER);
                break;
            }

            case 4: {
                view2.analytics.logEvent("ce_ui_refresh");
                view2.busy = true;
                view2.refreshButton.setClickable(false);
                view2.findViewById(R.id.progress_bar_holder).setVisibility(View.VISIBLE);
                AsyncTask.execute(new MainActivityTask(view2, 0));
                break;
            }

            case 5: {
                view2.analytics.logEvent("ce_ui_my_account");
                view2.showErrorDialog(view2.getString(R.string.view_my_account_message));
                break;
            }

            case 6: {
                view2.analytics.logEvent("ce_ui_view_report");
                // The web message appears only when the companion app is absent and the status
                // fold yields false.
                if (!view2.isVictoryInstalled() && !view2.taskRunner.findUserPreferenceRepository()
                        .fold(error -> false, repository -> repository.isScreenAccountabilityUser())) {
                    view2.showErrorDialog(view2.getString(R.string.view_my_activity_web_message));
                } else if (!view2.isFinishing()) {
                    final String viewMyActivityVictoryTitle;
                    final String viewMyActivityVictoryMessage;
                    final String viewMyActivityVictoryButton;
                    if (view2.isVictoryInstalled()) {
                        viewMyActivityVictoryTitle = view2.getString(R.string.view_my_activity_victory_title_installed);
                        viewMyActivityVictoryMessage = view2.getString(R.string.view_my_activity_victory_message_installed);
                        viewMyActivityVictoryButton = view2.getString(R.string.view_my_activity_victory_button_installed);
                    } else {
                        viewMyActivityVictoryTitle = view2.getString(R.string.view_my_activity_victory_title_not_installed);
                        viewMyActivityVictoryMessage = view2.getString(R.string.view_my_activity_victory_message_not_installed);
                        viewMyActivityVictoryButton = view2.getString(R.string.view_my_activity_victory_button_not_installed);
                    }
                    final AlertDialog.Builder builder = view2.dialogFactory.createBuilder(view2);
                    builder.setTitle(viewMyActivityVictoryTitle);
                    builder.setMessage(viewMyActivityVictoryMessage);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(true);
                    // The positive button runs the same open action whether the companion app is
                    // installed or not.
                    builder.setPositiveButton(viewMyActivityVictoryButton, new DialogButtonListener(view2, 2));
                    builder.show();
                }
                break;
            }

            case 7: {
                view2.analytics.logEvent("ce_ui_setup_another_device");
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/html");
                intent.putExtra("android.intent.extra.SUBJECT", view2.getString(R.string.set_up_device_email_subject));
                intent.putExtra("android.intent.extra.HTML_TEXT", view2.getString(R.string.set_up_device_email_html));
                intent.putExtra("android.intent.extra.TEXT", view2.getString(R.string.set_up_device_email_plain));
                // A chooser is shown every time, so the user picks the email app. Both HTML and
                // plain text bodies are supplied for apps that support only one.
                view2.startActivity(Intent.createChooser(intent, view2.getString(R.string.set_up_device_choose_email_app)));
                break;
            }

            case 8: {
                view2.analytics.logEvent("ce_ui_contact_us_main");
                view2.startActivity(new Intent(view2, ContactUsActivity.class));
                break;
            }

            case 9: {
                view2.analytics.logEvent("ce_ui_settings_main");
                view2.startActivity(new Intent(view2, CESettingsActivity.class));
                break;
            }

            case 10: {
                view2.analytics.logEvent("ce_ui_learn_about_blocking");
                SdCodeStore.openUrl(view2.getApplicationContext(),
                        "https://www.service.example/support-articles/understanding-app-blocking/");
                break;
            }

            case 11: {
                view2.analytics.logEvent("ce_ui_version_release_notes");
                SdCodeStore.openUrl(view2.getApplicationContext(),
                        "https://www.service.example/support-articles/release-notes-android/");
                break;
            }

            case 12: {
                int i = MainActivity.NO_FLAGS;
                view2.getClass();
                final Intent intent4 = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent4.putExtra("android.provider.extra.APP_PACKAGE", "com.obridex.androidservice");
                view2.startActivity(intent4);
                break;
            }

            case 13: {
                final PreferenceRepository preferenceRepository = view2.settings;
                Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
                Intent intent2 = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view2.startActivity(intent2);
                // The result is saved as soon as settings launch, not when the user returns.
                preferenceRepository.setAccessibilitySettingsStartedMillis(preferenceRepository.currentTimestamp());
                break;
            }

            case 14: {
                int i = MainActivity.NO_FLAGS;
                view2.getClass();
                final ComponentName componentName = new ComponentName(view2, CEDeviceAdminReceiver.class);
                Intent intent3 = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                intent3.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
                intent3.putExtra("android.app.extra.ADD_EXPLANATION",
                        view2.getString(R.string.device_admin_request_explanation));
                // NO_HISTORY keeps the admin prompt off the back stack once it is left.
                intent3.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                view2.startActivity(intent3);
                break;
            }

            case 15: {
                int i = MainActivity.NO_FLAGS;
                view2.getClass();
                final Intent intent5 = new Intent(view2, CEGetVPNPermissionActivity.class);
                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                view2.startActivity(intent5);
                break;
            }

            case 16: {
                int i = MainActivity.NO_FLAGS;
                final Context applicationContext2 = view2.getApplicationContext();
                Intrinsics.checkNotNullParameter(applicationContext2, "context");
                // Starting from the application context rather than an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent6 = new Intent(applicationContext2, CEGetScreenCastPermissionActivity.class);
                intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent6.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                applicationContext2.startActivity(intent6);
                break;
            }

            case 17: {
                view2.analytics.logEvent("ce_ui_signin_uninstall");
                view2.uninstaller.uninstall(view2);
                break;
            }

            default: {
                view2.analytics.logEvent("ce_ui_signin_sign_up");
                SdCodeStore.hideKeyboard(view2, view2.getCurrentFocus(), 2);
                view2.startActivity(new Intent(view2, SignUpActivity.class));
                break;
            }
        }
    }
}
