/*
 * Runs the app's single screen, which switches between a sign-in layout and a main status layout
 * depending on stored preferences. onCreate injects the dependencies from the application
 * component, then builds the view model and observes its status data. Every onStart calls
 * refreshScreenState, which picks one of three screens and replaces the whole view tree with
 * setContentView. The main screen then fills its filter and service rows through refreshStatus.
 * The status updaters look for filter_status_text first, so they do nothing while the sign-in
 * layout is shown. Account data comes from taskRunner, and a lookup error is folded into a default
 * such as false, 0 or "".
 */
package com.obridex.androidservice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import analytics.AnalyticsLogger;
import app.auth.AccountStatus;
import app.auth.CommonAuthenticator;
import dialog.StyledAlertDialogBuilder;
import app.di2.AndroidSdkVersionProvider;
import main.MainViewModel;
import main.MainViewModelFactory;
import app.monitor.AppMonitor;
import app.monitor.AppStatus;
import app.monitor.MonitorState;
import app.notification.NotificationContextWatcher;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.pdl.cleaner.PdlFileCleaner;
import app.settings.ui.UninstallUserInterfaceHelper;
import app.startup.InactiveAccountFeatureShutdownExecutor;
import app.suggestion.SuggestionFactory;
import app.ui.AnimationEndCallback;
import app.ui.AppLockRowClickListener;
import app.ui.DialogButtonListener;
import app.ui.DialogDismissListener;
import app.ui.FilterCategory;
import app.ui.MainClickListener;
import app.ui.MultiActionHandler;
import app.ui.ResultClickListener;
import app.ui.StatusObserver;
import com.obridex.androidservice.filter.ExternalFilterService;
import logging.Logger;
import sessionStore.AnimationAction;

public class MainActivity extends ComponentActivity {

    public static final int NO_FLAGS = 0;
    
    /**
     * Selects which optional parts of the sign-in layout showSignInScreen reveals. Within this
     * class, refreshScreenState only chooses INITIAL or AUTH_ERROR.
     */
    public enum SignInScreen {
        INITIAL,
        SWITCH_USER,
        AUTH_ERROR,
    }

    // Data store for user preferences
    @Inject
    public PreferenceRepository settings;
    // Manager for authenticating users
    @Inject public CommonAuthenticator serviceManager;
    // Monitor for current app usage
    @Inject
    public MonitorState appMonitor;
    @Inject public AppMonitor monitorSource;

    /**
     * Every account read in this class goes through findUserPreferenceRepository() and then fold
     * or ifPresent. A failed lookup never throws here; it yields a default value or skips the
     * action.
     */
    @Inject
    public UserPreferenceRepositoryProvider taskRunner;

    @Inject
    public SuggestionFactory resourceHelper;
    /**
     * Only its notificationHelper is used here, to cancel the signed-out notification once no
     * authentication error is set.
     */
    @Inject
    public NotificationContextWatcher debugLog;
    @Inject
    public PdlFileCleaner settingsHelper;
    /**
     * Analytics logging utility.
     */
    @Inject
    public AnalyticsLogger analytics;
    @Inject
    public ExternalFilterService filterManager;
    @Inject
    public StyledAlertDialogBuilder dialogFactory;
    @Inject
    public UninstallUserInterfaceHelper uninstaller;
    @Inject
    public MainViewModelFactory viewModelFactory;
    @Inject
    public InactiveAccountFeatureShutdownExecutor inactiveAccountFeatureShutdownExecutor;
    @Inject
    public AppStatus stateLock;
    /**
     * Checked with isAtLeastO before the notification-permission status row is made clickable.
     */
    @Inject
    public AndroidSdkVersionProvider notificationPermissions;

    // The refresh button from the main screen
    public CEListButton refreshButton;

    /**
     * Created in onCreate from viewModelFactory, so it needs injection to have run first.
     */
    public MainViewModel viewModel;

    // When set, the refresh button is not clickable
    public boolean busy = false;

    @Override
    public final void finish() {
        super.finish();
        Logger.log("CEActivity finish()");
    }

    @Override
    public final void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        Logger.log("CEActivity finishActivity( " + requestCode + " )" );
    }

    /**
     * Handle to click listener for the uninstall button in the activity's XML layout file
     * 
     * @param v
     */
    public void instantUninstall(View v) {
        // Hands off to the uninstall helper and then closes this screen. The layout binds this
        // method by name, so it must stay public, return void and take a single View.
        uninstaller.uninstall(this);
        finish();
    }

    /*
     * Gets whether Victory is installed.
     * 
     * @return True if installed, false if not.
     */
    public final boolean isVictoryInstalled() {
        // resolveActivity returns null when no activity in the named package answers ACTION_MAIN,
        // so that case reads as not installed. openVictoryApp builds the same intent to launch the
        // app.
        final Intent victory = new Intent(Intent.ACTION_MAIN);
        victory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        victory.setPackage("com.obridex.victoryandroid");
        return victory.resolveActivity(getPackageManager()) != null;
    }

    /**
     * Gets whether the service is running or not
     * 
     * @return True if running.
     */
    public final boolean isServiceRunning() {
        // A failed repository lookup folds to false, so "no repository" is shown as "service not
        // running".
        return taskRunner.findUserPreferenceRepository()
                .fold(error -> false,
                repository -> repository.isServiceRunning()
        );
    }

    /**
     * Take appropriate action based on the outcome of an attempt to sign in.
     *
     * @param result The result of the sign in.
     * @param setAuthErrorOnFailure If true, invalid credentials flag an authentication error and show the
     *                              auth error screen; otherwise an error dialog is shown.
     */
    public final void handleSignInError(AccountStatus result, boolean setAuthErrorOnFailure) {
        //Determine what to do from here with the login result returned
        switch (result) {
            // Both statuses share one dialog, and showInactiveAccountDialog picks the title and
            // message for each. Statuses with no case in this switch do nothing.
            case NO_SERVICES:
            case ACCOUNT_CANCELLED:
                showInactiveAccountDialog(result);
                break;

            case CONNECTION_PROBLEM:
            case SERVICE_FAILURE:
                // A dialog is not shown on an activity that is already finishing, because its
                // window is going away.
                if (this.isFinishing()) {
                    return;
                }

                String title = getString(R.string.app_name);
                String message = getString(R.string.no_conn);
                String retry = getString(R.string.try_again);
                String goToSettings = getString(R.string.go_to_settings);

                final AlertDialog.Builder builder = this.dialogFactory.createBuilder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setPositiveButton(retry, new DialogDismissListener(1));
                builder.setNegativeButton(goToSettings, new DialogButtonListener(this, 3));
                builder.show();
                break;

            case INVALID_CREDENTIALS:
            case ILLEGAL_INPUT:
                // Setting the flag before refreshScreenState makes the rebuild choose the
                // AUTH_ERROR sign-in screen. The exception is an empty user who is not signed in:
                // that check runs first and gives INITIAL.
                if (setAuthErrorOnFailure) {
                    //Display the auth error page;
                    this.settings.setHasAuthenticationError(true);
                    this.refreshScreenState();
                } else {
                    this.showErrorDialog(getString(R.string.invalid_username_password_message));
                }
                break;
        }
    }

    /**
     * Shows a animated notification that settings have been refreshed from the background server.
     * <p>
     * This will swap the newly downloaded settings with the current settings on the screen.
     */
    public final void showSettingsRefreshed() {
        // Without an auth error the account is signed in again, so the signed-out notification
        // (id 7) goes, matching resetSignInForm.
        if (!settings.isHasAuthenticationError()) {
            this.debugLog.notificationHelper.cancelNotification(NotificationContextWatcher.NOTIFICATION_ID);
        }

        // The progress bar is hidden in the current layout before refreshScreenState, which may
        // replace the layout.
        findViewById(R.id.progress_bar_holder).setVisibility(View.GONE);
        refreshScreenState();

        AnimationAction animationEndAction = new AnimationAction(3, this);

        // The overlay is looked up after refreshScreenState because setContentView there swaps the
        // view tree. A view found earlier would belong to the discarded layout.
        View refreshedBar = findViewById(R.id.settings_refreshed_overlay);
        // Converts -200dp to pixels; at a density of 2.0 this is x = -400px, which is left of the
        // screen edge.
        float semiOffscreen = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -200, getResources()
                .getDisplayMetrics());

        // Converts 12dp to pixels; at density 2.0 this is 24px from the left edge.
        float padded = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(refreshedBar, "x", padded).setDuration(200);
        // This targets the same x that slideIn ends on, so it holds the bar still for 2000ms.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(refreshedBar, "x", padded).setDuration(2000);
        ObjectAnimator padRemove = ObjectAnimator.ofFloat(refreshedBar, "x", semiOffscreen).setDuration(200);

        AnimatorSet animSet = new AnimatorSet();
        // The sequence is slide in (200ms), then hold (2000ms), then slide back to -200dp (200ms),
        // about 2.4s in total.
        animSet.play(slideIn).before(slideOut);
        animSet.play(padRemove).after(slideOut);
        animSet.start();
        // The end listener runs animationEndAction once the whole set has finished.
        animSet.addListener(new AnimationEndCallback(animationEndAction));
    }

    @Override
    public final void onBackPressed() {
        // Uses the framework fragment manager rather than the AndroidX one. An empty back stack
        // closes the activity; otherwise one entry is popped.
        FragmentManager fm = getFragmentManager(); 
        if (fm.getBackStackEntryCount() == 0) {
            finish();     
        } else {
            getFragmentManager().popBackStack(); 
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("CEActivity onCreate()");

        CEApplication app = (CEApplication) getApplication();
        // Injection must come before the view model is built, because viewModelFactory and the
        // other @Inject fields are null until then.
        app.getAppComponent().inject(this);

        Logger.log("Status: Initialize MainViewModel");
        viewModel = (new ViewModelProvider(this, viewModelFactory)).get(MainViewModel.class);
        // The observer is tied to this activity's lifecycle, so status updates only arrive while
        // the activity is at least started.
        viewModel.statusWatcher.liveData.observe(this, new StatusObserver(this));
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        Logger.log("CEActivity OnDestroy");
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Logger.log("CEActivity onPause()");

    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Logger.log("CEActivity onResume()");
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        Logger.log("CEActivity onStart()");
        // The screen is rebuilt on each start, so preference changes made while stopped show when
        // the user returns.
        this.refreshScreenState();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        Logger.log("CEActivity OnStop");
    }

    /**
     * Launch Victory.
     */
    public final void openVictoryApp() {
        if (isVictoryInstalled()) {
            final Intent victory = new Intent(Intent.ACTION_MAIN);
            victory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            victory.setPackage("com.obridex.victoryandroid");
            this.startActivity(victory);
        } else {
            // If the app is absent, its store listing is opened through a market URI, limited to
            // the package set on the intent.
            final Intent market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.obridex.victoryandroid"));
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            market.setPackage("com.android.vending");
            // When that package can't handle the intent, a long toast appears instead, with
            // "Victory" formatted into the warning text.
            if (market.resolveActivity(this.getPackageManager()) != null) {
                this.startActivity(market);
            } else {
                Toast.makeText(
                        this,
                        String.format(this.getString(R.string.no_browser_warning), "Victory"),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Resets sign in form.
     */
    public final void resetSignInForm() {
        // Matches showSettingsRefreshed: the notification is cancelled only when no authentication
        // error is stored.
        if (!this.settings.isHasAuthenticationError()) {
            this.debugLog.notificationHelper.cancelNotification(NotificationContextWatcher.NOTIFICATION_ID);
        }

        this.findViewById(R.id.progress_bar_holder).setVisibility(View.GONE);

        // findViewById returns null for ids that are not in the current layout, so each control is
        // null-checked before it is cleared and re-enabled.
        EditText t = ((EditText) this.findViewById(R.id.username_text));
        EditText pw = ((EditText) this.findViewById(R.id.password_text));
        Button signIn = (Button) this.findViewById(R.id.signin_button);
        Button uninstall = (Button) this.findViewById(R.id.uninstall_button);

        if (t != null) {
            t.setEnabled(true);
            t.setText("");
        }

        if (pw != null) {
            pw.setEnabled(true);
            pw.setText("");
        }

        if (signIn != null) {
            signIn.setEnabled(true);
        }

        if (uninstall != null) {
            uninstall.setEnabled(true);
        }
    }

    public final void setupUninstallButton() {
        // This lookup is not null-checked. Within this class the method is only called from
        // showSignInScreen, right after the sign-in layout is set.
        Button uninstall = (Button) this.findViewById(R.id.uninstall_button);
        // The label is formatted with the version and a marker, for example ("5.28.6", "[TEST
        // API]") with test APIs on, or ("5.28.6", "") with them off.
        String api = this.settings.isUseTestApis() ? "[TEST API]" : "";
        String label = this.getString(R.string.uninstall_with_version);
        uninstall.setText(String.format(label, "5.28.6", api));
        uninstall.setOnClickListener(new MainClickListener(this, 17));
    }

    /**
     * Shows the error alert dialog (used primarily for network warnings) alerting the user if an exception occurs.
     *
     * @param msg The message to display on the dialog.
     */
    public final void showErrorDialog(String msg)
    {
        // Like the other dialogs, this is skipped while the activity is finishing.
        if (this.isFinishing()) {
            return;
        }

        String title = this.getString(R.string.app_name);
        String ok = this.getString(R.string.ok);
        final AlertDialog.Builder builder = this.dialogFactory.createBuilder(this);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(R.mipmap.ic_launcher);
        // A null listener is enough for OK: AlertDialog buttons dismiss the dialog themselves.
        builder.setNeutralButton(ok, null);
        builder.show();

    }

    /**
     * Shows a dialog for an account without services or a cancelled account, offering to open or get
     * Victory or to call.
     */
    public final void showInactiveAccountDialog(AccountStatus errorCode) {
        if (this.isFinishing()) {
            return;
        }

        String title;
        String message;
        // Installation is checked once, so the message text and the open/get button label always
        // agree.
        boolean isVictoryInstalled = this.isVictoryInstalled();

        switch (errorCode) {
            case NO_SERVICES:
                title = this.getString(R.string.no_services_title);
                message = this.getString(isVictoryInstalled ?
                        R.string.no_services_message_installed :
                        R.string.no_services_message_not_installed);
                break;
            case ACCOUNT_CANCELLED:
                title = this.getString(R.string.inactive_account_title);
                message = this.getString(isVictoryInstalled ?
                        R.string.inactive_account_message_installed :
                        R.string.inactive_account_message_not_installed);
                break;
            // Any status other than the two handled ones logs a warning and returns without
            // showing a dialog.
            default:
                Logger.logger.warn("Unhandled error in showGetVictoryOrCallUsDialog(): %s", errorCode);
                return;
        }
        String open = this.getString(isVictoryInstalled ?  R.string.open_victory_button : R.string.get_victory_button);
        String phone = this.getString(R.string.call_button);
        String cancel = this.getString(R.string.cancel);

        final AlertDialog.Builder builder = this.dialogFactory.createBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);
        // With cancelable false, the back key and outside touches do not close the dialog; only
        // its three buttons do.
        builder.setCancelable(false);

        builder.setPositiveButton(open, new DialogButtonListener(this, 0));
        builder.setNeutralButton(cancel, new DialogDismissListener(0));
        builder.setNegativeButton(phone, new DialogButtonListener(this, 1));
        builder.show();
    }

    /**
     * Shows the main MainActivity screen after the user logs in
     */
    public final void showMainScreen() {
        // setContentView replaces every view, which is why all click listeners below are attached
        // again on each call.
        this.setContentView(R.layout.activity_main);

        this.findViewById(R.id.developer_options).setVisibility(View.GONE);

        // The user name and first name are filled only when no authentication error is stored. The
        // first name is set through MultiActionHandler, and only when the repository is found.
        if (!this.settings.isHasAuthenticationError()) {

            TextView username = ((TextView) findViewById(R.id.text_user));
            TextView firstName = ((TextView) findViewById(R.id.real_name));

            username.setText(settings.getUser());
            taskRunner.findUserPreferenceRepository()
                    .ifPresent(new MultiActionHandler(
                                    MainActivity.this,
                                    0,
                                    firstName
                            )
                    );
        }

        // A repository error folds to false, so the switch-user row is shown.
        Boolean accountIsCancelled = taskRunner.findUserPreferenceRepository()
                .fold(error -> false,
                        repository -> repository.isAccountCancelled());
        if (!accountIsCancelled) {

            this.findViewById(R.id.switch_user_layout).setVisibility(View.VISIBLE);
            Button switchUser = (Button) this.findViewById(R.id.text_switch_user);
            switchUser.setOnClickListener(new MainClickListener(this, 3));

        } else {
            findViewById(R.id.switch_user_layout).setVisibility(View.INVISIBLE);
        }

        refreshButton = this.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new MainClickListener(this, 4));
        // busy is read only here, so changing it takes effect on the refresh button at the next
        // rebuild of this screen.
        refreshButton.setClickable(!this.busy);

        this.findViewById(R.id.go_to_my_account).setOnClickListener(new MainClickListener(this, 5));
        this.findViewById(R.id.view_report).setOnClickListener(new MainClickListener(this, 6));
        this.findViewById(R.id.set_up_another_device).setOnClickListener(new MainClickListener(this, 7));
        this.findViewById(R.id.contact_us).setOnClickListener(new MainClickListener(this, 8));
        this.findViewById(R.id.go_to_settings).setOnClickListener(new MainClickListener(this, 9));
        this.findViewById(R.id.blocking_learn_more).setOnClickListener(new MainClickListener(this, 10));
        this.findViewById(R.id.version_readout).setOnClickListener(new MainClickListener(this, 11));

        TextView version = (TextView) this.findViewById(R.id.version_readout);
        ViewGroup.MarginLayoutParams versionParams = (ViewGroup.MarginLayoutParams)version.getLayoutParams();
        TextView mainServiceName = (TextView) this.findViewById(R.id.main_service_name_text);
        ViewGroup.MarginLayoutParams mainServiceNameParams = (ViewGroup.MarginLayoutParams)mainServiceName.getLayoutParams();

        // The density is truncated to an int, so margins round down. At density 2.75 the factor is
        // 2, giving 30px and 26px margins rather than about 41px and 36px.
        int density = (int) this.getResources().getDisplayMetrics().density;


        versionParams.setMargins(versionParams.leftMargin, density * 15, versionParams.rightMargin, versionParams.bottomMargin);
        version.setLayoutParams(versionParams);
        mainServiceNameParams.setMargins(mainServiceNameParams.leftMargin, density * 13, mainServiceNameParams.rightMargin, mainServiceNameParams.bottomMargin);
        mainServiceName.setLayoutParams(mainServiceNameParams);

        // Called last, because refreshStatus needs filter_status_text, which exists only once this
        // layout is set.
        this.refreshStatus();
    }

    public final void refreshScreenState() {
        // The order of the checks sets the priority. An empty user who is not signed in gets
        // INITIAL even with an auth error. A stored user with the error gets AUTH_ERROR. An empty
        // user who is signed in, with no error, gets the main screen.
        boolean initialSignIn = this.settings.getUser().isEmpty() && !this.settings.isSignedIn();
        if (initialSignIn) {
            this.showSignInScreen(SignInScreen.INITIAL);
        } else if (this.settings.isHasAuthenticationError()) {
            this.showSignInScreen(SignInScreen.AUTH_ERROR);
        } else {
            this.showMainScreen();
        }
    }

    /**
     * Shows the main sign in screen.
     *
     * @param activeScreen Indicates among the three sign in screens to show
     */
    public final void showSignInScreen(SignInScreen activeScreen) {
        // Replaces the view tree, so the listeners and visibility set below start from the
        // layout's defaults every time.
        this.setContentView(R.layout.sign_in);

        this.findViewById(R.id.signin_button).setOnClickListener(new MainClickListener(this, 0));
        this.findViewById(R.id.forgot_password_text).setOnClickListener(
                new MainClickListener(this, 1)
        );

        ImageView showHideView = (ImageView)findViewById(R.id.show_hide_password);

        Button showHideButton = (Button)findViewById(R.id.show_hide_password_button);
        EditText passwordText = (EditText)findViewById(R.id.password_text);
        HideReturnsTransformationMethod hideReturns = HideReturnsTransformationMethod.getInstance();
        PasswordTransformationMethod transformPassword = PasswordTransformationMethod.getInstance();
        // The password field starts masked. The show/hide listener is given both transformation
        // methods and the icon view.
        passwordText.setTransformationMethod(transformPassword);

        showHideButton.setOnClickListener(new AppLockRowClickListener(
                passwordText,
                transformPassword,
                hideReturns,
                showHideView,
                1
        ));
        
        // Each case only reveals or hides extra views on top of the shared sign-in controls set up
        // above.
        switch (activeScreen) {
            case INITIAL:
                this.findViewById(R.id.logo_banner).setVisibility(View.VISIBLE);
                this.findViewById(R.id.sign_in_banner).setVisibility(View.VISIBLE);
                this
                        .findViewById(R.id.banner)
                        .setBackgroundColor(getResources().getColor(R.color.transparent, this.getTheme()));
                this.findViewById(R.id.signup_divider).setVisibility(View.VISIBLE);
                this.findViewById(R.id.signup_group).setVisibility(View.VISIBLE);

                this.findViewById(R.id.signup_text).setOnClickListener(
                        new MainClickListener(this, 18));

                this.setupUninstallButton();
                break;
            case AUTH_ERROR:
                this.findViewById(R.id.signed_out_warning).setVisibility(View.VISIBLE);
                this.findViewById(R.id.signed_out_warning_message).setVisibility(View.VISIBLE);

                // This event is logged each time the AUTH_ERROR screen is built, which includes
                // every onStart while the error stays stored.
                this.analytics.logEvent("ce_showed_auth_error_screen");

                this.setupUninstallButton();
                break;
            case SWITCH_USER:
                this.findViewById(R.id.switch_user_header).setVisibility(View.VISIBLE);
                this.findViewById(R.id.cancel_banner).setVisibility(View.VISIBLE);
                this.findViewById(R.id.cancel).setOnClickListener(new MainClickListener(this, 2));
                // Only this case hides the uninstall container and skips setupUninstallButton.
                this.findViewById(R.id.uninstall_button_container).setVisibility(View.GONE);

                String template = this.getString(R.string.signed_in_user_message);
                // The signed-in user's name is formatted into the template.
                String signedInUserMessage = String.format(template, this.settings.getUser());
                TextView view = (TextView) this.findViewById(R.id.signed_in_user_message);
                view.setText(signedInUserMessage);
                break;
        }
    }

    /**
     * Updates the MainActivity display.  If called when the main display is in not activated, the update
     * will be skipped.
     */
    public final synchronized void refreshStatus()
    {
        // Skip the update when the main layout isn't shown.
        View testUI = this.findViewById(R.id.filter_status_text);
        // The missing view means the sign-in layout is current, so none of the main-screen views
        // exist.
        if (testUI == null) {
            return;
        }

        updateFilterStatus();
        updateServiceStatus();

        TextView version = (TextView) this.findViewById(R.id.version_readout);
        version.setText(this.getString(R.string.version_number_template, "5.28.6"));

        TextView mainServiceName = (TextView) this.findViewById(R.id.main_service_name_text);

        // The service name is set through AnimationAction only when the repository is found;
        // otherwise the text view is left as it was.
        taskRunner.findUserPreferenceRepository()
                .ifPresent(new AnimationAction(2, mainServiceName));
    }

    public final void updateServiceStatus() {
        // Skip the update when the main layout isn't shown.
        View testUI = this.findViewById(R.id.filter_status_text);
        if (testUI == null) {
            return;
        }

        MonitorState.BlockReason reason;
        // The block reason is read once under the monitor's lock, and that snapshot drives the
        // rest of this method.
        synchronized (this.appMonitor) {
            reason = this.appMonitor.currentBlockReason;
        }

        synchronized (this.stateLock) {
        }

        boolean isServiceRunning;
        // There are three branches in priority order: service not running, then a block reason,
        // then the normal running state.
        isServiceRunning = this.isServiceRunning();
        
        if (!isServiceRunning) {
            final TextView serviceStatus = (TextView) this.findViewById(R.id.main_service_status_text);

            if (serviceStatus == null) {
                return;
            }

            // Inactive account: show why the service isn't running
            AccountStatus iapErrorReason;
            // A cancelled account wins over no services. If neither is true, the method returns
            // and leaves the status row unchanged.
            Boolean iapIsCancelled = taskRunner.findUserPreferenceRepository()
                    .fold(error -> false,
                            repository -> repository.isAccountCancelled()
                    );
            if (iapIsCancelled) {
                iapErrorReason = AccountStatus.ACCOUNT_CANCELLED;
            } else {
                Boolean noServices = taskRunner.findUserPreferenceRepository()
                        .fold(error -> false,
                                repository -> repository.hasNoServices());
                if (!noServices) {
                    return;
                }
                iapErrorReason = AccountStatus.NO_SERVICES;
            }

            this.findViewById(R.id.service_broken_icon).setVisibility(View.VISIBLE);
            this.findViewById(R.id.service_working_icon).setVisibility(View.GONE);

            String statusMessage;
            // Both inactive reasons show the same text. The chosen reason goes to the click
            // listener instead.
            statusMessage = getString(R.string.inactive_account_status_text);
            serviceStatus.setText(Html.fromHtml(statusMessage, Html.FROM_HTML_MODE_LEGACY));
            serviceStatus.setOnClickListener(new ResultClickListener(this, iapErrorReason));

        } else if (reason != null) {
            // Service running but monitoring has stopped
            final TextView serviceStatus = (TextView) this.findViewById(R.id.main_service_status_text);

            if (serviceStatus == null) {
                return;
            }

            this.findViewById(R.id.service_broken_icon).setVisibility(View.VISIBLE);
            this.findViewById(R.id.upgrade_downloading_icon).setVisibility(View.GONE);
            this.findViewById(R.id.service_working_icon).setVisibility(View.GONE);

            // A string resource is looked up by name, for example
            // "AppMonitorState.StopReason.VPN_NOT_ACTIVE". getIdentifier returns 0 when no
            // resource matches, and then the enum's own name is shown.
            String stateName = "AppMonitorState.StopReason." + reason;
            String str = "string";
            String friendlyMonitorStopMessage = "";
            int nameResource = getResources().getIdentifier(stateName, str, getApplicationInfo().packageName);
            if (nameResource > 0) {
                friendlyMonitorStopMessage = getString(nameResource);
            }
            
            if (friendlyMonitorStopMessage.isEmpty()) {
                friendlyMonitorStopMessage = reason.toString();
            }

            serviceStatus.setText(Html.fromHtml(friendlyMonitorStopMessage, Html.FROM_HTML_MODE_LEGACY));

            // Each reason attaches its own click handler. A reason without a case here leaves the
            // view's existing listener in place.
            switch (reason) {
                case NOTIFICATION_PERMISSION_NOT_GIVEN:
                    // On versions below O, the row only logs a warning and stays without a new
                    // click handler.
                    if (this.notificationPermissions.isAtLeastO()) {
                        serviceStatus.setOnClickListener(new MainClickListener(
                                this,
                                12
                        ));
                    } else {
                        Logger.logger.warn("Attempted to open notification settings on older Android OS.");
                    }
                    break;
                case ACCESSIBILITY_NEVER_ACTIVE:
                case LOST_ACCESSIBILITY:
                    serviceStatus.setOnClickListener(
                            new MainClickListener(this, 13)
                    );
                    break;
                case DEVICE_ADMIN_NOT_ACTIVE:
                    serviceStatus.setOnClickListener(new MainClickListener(
                            this,
                            14
                    ));
                    break;
                case VPN_NOT_ACTIVE:
                    serviceStatus.setOnClickListener(new MainClickListener(
                            this,
                            15
                    ));
                    break;
                case SCREEN_CAST_NOT_ACTIVE:
                    serviceStatus.setOnClickListener(
                            new MainClickListener(this, 16)
                    );
                    break;
            }
        } else {
            // Normal status 'on' state
            final TextView serviceStatus = (TextView) this.findViewById(R.id.main_service_status_text);

            if (serviceStatus == null) {
                return;
            }

            this.findViewById(R.id.service_broken_icon).setVisibility(View.GONE);
            this.findViewById(R.id.upgrade_downloading_icon).setVisibility(View.GONE);
            this.findViewById(R.id.service_working_icon).setVisibility(View.VISIBLE);
            // Clears any click handler and clickability that an earlier error state may have set
            // on this row.
            serviceStatus.setOnClickListener(null);
            serviceStatus.setClickable(false);

            // A repository error folds to 0, which shows the zero-count message.
            int imageCount = taskRunner.findUserPreferenceRepository()
                    .fold(error -> 0,
                            repository -> repository.getImageCount());

            if (imageCount == 0) {
                String statusMessage = getString(R.string.image_counter_status_zero);
                serviceStatus.setText(Html.fromHtml(statusMessage, Html.FROM_HTML_MODE_LEGACY));
            } else {
                // getQuantityString picks the plural form for the count and formats the number
                // into it; for example, 1 uses the "one" form.
                String statusMessage = String.valueOf(imageCount);
                serviceStatus.setText(Html.fromHtml(
                        getResources().getQuantityString(
                                R.plurals.image_counter_status, imageCount, statusMessage
                        ), Html.FROM_HTML_MODE_LEGACY));
            }
        }
    }

    public final void updateFilterStatus()
    {
        // These views are not null-checked. Within this class the method runs only from
        // refreshStatus, after filter_status_text is confirmed present.
        ImageView filterStatusIcon = (ImageView)this.findViewById(R.id.filter_status_icon);
        TextView filterStatusText = (TextView)this.findViewById(R.id.filter_status_text);
        TextView filterLearnMore = (TextView)this.findViewById(R.id.blocking_learn_more);

        Boolean isBlockingEnabled = taskRunner.findUserPreferenceRepository()
                .fold(error -> false,
                        repository -> repository.isBlockingEnabled()
                );
        // A repository error folds to false, so it shows as blocking disabled, with the learn-more
        // link visible.
        if (isBlockingEnabled) {
            String filter = taskRunner.findUserPreferenceRepository()
                    .fold(error -> "",
                            repository -> repository.getFilterName());

            Boolean isComputerInstalled = taskRunner.findUserPreferenceRepository()
                    .fold(error -> false,
                            repository -> repository.isComputerInstalled()
                    );
            // With blocking on but isComputerInstalled false, the row shows the broken state and
            // hides the learn-more link, keeping its space.
            if (!isComputerInstalled) {
                filterStatusIcon.setImageResource(R.drawable.blocking_disabled);
                filterStatusText.setText(R.string.version_status_blocking_broken);
                filterLearnMore.setVisibility(View.INVISIBLE);
            } else {
                // The filter name is matched case-insensitively against the category descriptions.
                // An unknown name, or "" from a repository error, gets the generic enabled text.
                if (filter.equalsIgnoreCase(FilterCategory.CB_ADULT.description)) {
                    filterStatusText.setText(R.string.version_status_adult_filter);
                    filterStatusIcon.setImageResource(R.drawable.blocking_enabled);
                } else if (filter.equalsIgnoreCase(FilterCategory.CB_FAMILY.description)) {
                    filterStatusText.setText(R.string.version_status_family_filter);                    
                    filterStatusIcon.setImageResource(R.drawable.blocking_enabled);
                } else {
                    filterStatusText.setText(R.string.version_status_blocking_enabled);
                    filterStatusIcon.setImageResource(R.drawable.blocking_enabled);
                }

                filterLearnMore.setVisibility(View.VISIBLE);
            }
        } else {
            filterStatusIcon.setImageResource(R.drawable.blocking_disabled);
            filterStatusText.setText(R.string.version_status_blocking_disabled);
            filterLearnMore.setVisibility(View.VISIBLE);
        }
    }

    public void flagAuthenticationError(View view) {
        // Only the stored flag changes. The screen switches to the auth-error layout at the next
        // refreshScreenState, for example on the next onStart.
        settings.setHasAuthenticationError(true);
    }

    /**
     * Leaves the switch-user screen without switching (its Cancel button): back to the screen the
     * signed-in account has.
     */
    public final void exit() {
        refreshScreenState();
    }
}
