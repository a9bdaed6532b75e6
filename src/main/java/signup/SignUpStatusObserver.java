/*
 * Reacts to each FinalizeFlowState emitted while a sign-up or upgrade purchase finishes. It logs
 * the state and, while the pending flag is set, updates the progress UI of SignUpActivity.
 * Depending on the state it then records success, closes the screen, or shows a dialog whose
 * buttons are SignUpDialogListener instances with fixed action codes. It is a one-argument Kotlin
 * function object, so it fits wherever a Function1 observer is expected, and it returns Unit. The
 * first pending update swaps the WebView for the progress views and detaches the web message
 * listener; later updates only change the message text. Success and a requested cancel clear the
 * pending flag themselves, while the dialog branches leave that to the button the user picks.
 */
package signup;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.obridex.androidservice.R;
import com.obridex.androidservice.iap.ui.IapWebMessageListener;
import com.obridex.androidservice.iap.ui.SignUpActivity;

import app.purchase.finalize.FinalizeFlowState;

import logging.Logger;

import kotlin.Unit;

import com.obridex.androidservice.databinding.ActivitySignUpBinding;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SignUpStatusObserver extends Lambda implements Function1 {

    /**
     * Activity whose views, preferences, analytics and dialogs each update acts on. Its webView
     * and activitySignUpBinding fields must be set before a pending update arrives, or an
     * uninitialized-property exception is thrown.
     */
    public final SignUpActivity activity;

    public SignUpStatusObserver(SignUpActivity signUpActivity) {
        super(1);
        this.activity = signUpActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast fails with ClassCastException for anything that is not a FinalizeFlowState. A
        // null status fails at toString below when a sign-up is pending, or otherwise at the
        // non-null check further down.
        FinalizeFlowState finalizeFlowState = (FinalizeFlowState) obj;
        Logger.INSTANCE.info("Observed Sign Up / IAP status: %s", finalizeFlowState);
        final SignUpActivity signUpActivity = this.activity;
        // Progress UI is touched only while a sign-up is marked pending. States that arrive after
        // a dialog button or success has cleared the flag go straight to the state handling below.
        if (signUpActivity.getPreferenceRepository().isSignUpProcessIsPending()) {
            final View view = signUpActivity.webView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            // Only the first pending update after the page is shown enters this branch. It moves
            // the WebView's visibility away from 0, so the check fails on later updates. It also
            // detaches the web message listener and gives the progress container and message text
            // the visibility value 0.
            if (view.getVisibility() == 0) {
                View view2 = signUpActivity.webView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                view2.setVisibility(4);
                boolean z5 = IapWebMessageListener.listenerRegistered;
                WebView webView = signUpActivity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                IapWebMessageListener.WebMessageListenerRemover.removeWebMessageListener(webView);
                ActivitySignUpBinding activitySignUpBinding = signUpActivity.activitySignUpBinding;
                if (activitySignUpBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activitySignUpBinding");
                    throw null;
                }
                activitySignUpBinding.progressContainer.setVisibility(0);
                ActivitySignUpBinding activitySignUpBinding2 = signUpActivity.activitySignUpBinding;
                if (activitySignUpBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activitySignUpBinding");
                    throw null;
                }
                activitySignUpBinding2.messageText.setVisibility(0);
            }
            ActivitySignUpBinding activitySignUpBinding3 = signUpActivity.activitySignUpBinding;
            if (activitySignUpBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activitySignUpBinding");
                throw null;
            }
            // The state's toString is looked up as a string resource name in this app's package,
            // so a state printing as X shows the text of R.string.X. If no such resource exists,
            // getIdentifier returns 0 and the message becomes an empty string, which wipes any
            // earlier text.
            String finalizeFlowState2 = finalizeFlowState.toString();
            Intrinsics.checkNotNullParameter(finalizeFlowState2, "resourceKey");
            int identifier = signUpActivity.getResources().getIdentifier(finalizeFlowState2, "string", signUpActivity.getApplicationInfo().packageName);
            String string = "";
            if (identifier > 0) {
                string = signUpActivity.getString(identifier);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(nameResourceID)");
            }
            activitySignUpBinding3.messageText.setText(string);
        }
        Intrinsics.checkNotNullExpressionValue(finalizeFlowState, "status");
        // On success the activity is marked to finish on pause and the flag is cleared, with no
        // dialog. The event name depends on whether the screen was opened for an upgrade.
        if (finalizeFlowState == FinalizeFlowState.FINALIZE_WORKER_FINALIZED_SUCCESSFULLY) {
            signUpActivity.setShouldFinishOnPause(true);
            signUpActivity.getPreferenceRepository().setSignUpProcessIsPending(false);
            signUpActivity.getAnalyticsProxy().logEvent(signUpActivity.isForUpgrade() ? "ce_ui_iap_upgrade_finalize_succeeded" : "ce_ui_signup_iap_finalize_succeeded");
        } else {
            // User cancel in the billing flow: Resume (9) reloads the sign-up page. Cancel (10)
            // clears the flag and returns to MainActivity through the listener's default branch.
            if (finalizeFlowState == FinalizeFlowState.GOOGLE_BILLING_FLOW_USER_CANCELED) {
                signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_canceled");
                String string3 = signUpActivity.getString(R.string.sign_up_dialog_resume_button);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.sign_up_dialog_resume_button)");
                String string4 = signUpActivity.getString(R.string.sign_up_dialog_cancel_button);
                Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.sign_up_dialog_cancel_button)");
                String string5 = signUpActivity.getString(R.string.sign_up_canceled_dialog_title);
                Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.sign_up_canceled_dialog_title)");
                String string6 = signUpActivity.getString(R.string.sign_up_canceled_dialog_message);
                Intrinsics.checkNotNullExpressionValue(string6, "getString(R.string.sign_…_canceled_dialog_message)");
                AlertDialog.Builder builder = signUpActivity.buildAlertDialog(string5, string6);
                builder.setPositiveButton(string3, new SignUpDialogListener(signUpActivity, 9));
                builder.setNegativeButton(string4, new SignUpDialogListener(signUpActivity, 10));
                builder.show();
            } else {
                // Already subscribed offers only a sign-in button (3), which clears the flag and
                // returns to MainActivity.
                if (finalizeFlowState == FinalizeFlowState.GOOGLE_BILLING_FLOW_USER_ALREADY_SUBSCRIBED) {
                    signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_already_subscribed");
                    String string7 = signUpActivity.getString(R.string.sign_up_dialog_sign_in_button);
                    Intrinsics.checkNotNullExpressionValue(string7, "getString(R.string.sign_up_dialog_sign_in_button)");
                    String string8 = signUpActivity.getString(R.string.sign_up_already_subscribed_dialog_title);
                    Intrinsics.checkNotNullExpressionValue(string8, "getString(R.string.sign_…_subscribed_dialog_title)");
                    String string9 = signUpActivity.getString(R.string.sign_up_already_subscribed_dialog_message);
                    Intrinsics.checkNotNullExpressionValue(string9, "getString(R.string.sign_…ubscribed_dialog_message)");
                    AlertDialog.Builder builder2 = signUpActivity.buildAlertDialog(string8, string9);
                    builder2.setPositiveButton(string7, new SignUpDialogListener(signUpActivity, 3));
                    builder2.show();
                } else {
                    // Payment failure: Retry (4) reloads the page and keeps the flag. Cancel (5)
                    // clears the flag and returns to MainActivity.
                    if (finalizeFlowState == FinalizeFlowState.GOOGLE_BILLING_FLOW_GENERAL_ERROR) {
                        signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_payment_failed");
                        String string10 = signUpActivity.getString(R.string.sign_up_dialog_retry_button);
                        Intrinsics.checkNotNullExpressionValue(string10, "getString(R.string.sign_up_dialog_retry_button)");
                        String string11 = signUpActivity.getString(R.string.sign_up_dialog_cancel_button);
                        Intrinsics.checkNotNullExpressionValue(string11, "getString(R.string.sign_up_dialog_cancel_button)");
                        String string12 = signUpActivity.getString(R.string.sign_up_payment_failed_dialog_title);
                        Intrinsics.checkNotNullExpressionValue(string12, "getString(R.string.sign_…ment_failed_dialog_title)");
                        String string13 = signUpActivity.getString(R.string.sign_up_payment_failed_dialog_message);
                        Intrinsics.checkNotNullExpressionValue(string13, "getString(R.string.sign_…nt_failed_dialog_message)");
                        AlertDialog.Builder builder3 = signUpActivity.buildAlertDialog(string12, string13);
                        builder3.setPositiveButton(string10, new SignUpDialogListener(signUpActivity, 4));
                        builder3.setNegativeButton(string11, new SignUpDialogListener(signUpActivity, 5));
                        builder3.show();
                    } else {
                        // A requested cancel shows no dialog. The flag is cleared before finish so
                        // that no later update treats the sign-up as pending.
                        if (finalizeFlowState == FinalizeFlowState.CANCEL_FLOW_REQUESTED) {
                            signUpActivity.getAnalyticsProxy().logEvent("ce_ui_iap_upgrade_canceled");
                            signUpActivity.getPreferenceRepository().setSignUpProcessIsPending(false);
                            signUpActivity.finish();
                        } else {
                            // finalizeWorkerFailure is tested before onHappyPath, so a finalize
                            // failure always gets this dialog. Retry (0) re-enqueues the worker,
                            // the neutral button (1) clears the flag and opens Contact us, and close (2)
                            // returns to MainActivity.
                            if (finalizeFlowState.finalizeWorkerFailure()) {
                                signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_finalize_failed");
                                String string14 = signUpActivity.getString(R.string.sign_up_dialog_retry_button);
                                Intrinsics.checkNotNullExpressionValue(string14, "getString(R.string.sign_up_dialog_retry_button)");
                                String string15 = signUpActivity.getString(R.string.sign_up_dialog_contact_us_button);
                                Intrinsics.checkNotNullExpressionValue(string15, "getString(R.string.sign_…dialog_contact_us_button)");
                                String string16 = signUpActivity.getString(R.string.sign_up_dialog_close_button);
                                Intrinsics.checkNotNullExpressionValue(string16, "getString(R.string.sign_up_dialog_close_button)");
                                String string17 = signUpActivity.getString(R.string.sign_up_finalize_failed_dialog_title);
                                Intrinsics.checkNotNullExpressionValue(string17, "getString(R.string.sign_…lize_failed_dialog_title)");
                                String string18 = signUpActivity.getString(R.string.sign_up_finalize_failed_dialog_message);
                                Intrinsics.checkNotNullExpressionValue(string18, "getString(R.string.sign_…ze_failed_dialog_message)");
                                AlertDialog.Builder builder4 = signUpActivity.buildAlertDialog(string17, string18);
                                builder4.setPositiveButton(string14, new SignUpDialogListener(signUpActivity, 0));
                                builder4.setNeutralButton(string15, new SignUpDialogListener(signUpActivity, 1));
                                builder4.setNegativeButton(string16, new SignUpDialogListener(signUpActivity, 2));
                                builder4.show();
                            } else if (!finalizeFlowState.onHappyPath()) {
                                signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_other_failure");
                                String string19 = signUpActivity.getString(R.string.sign_up_dialog_retry_button);
                                Intrinsics.checkNotNullExpressionValue(string19, "getString(R.string.sign_up_dialog_retry_button)");
                                String string20 = signUpActivity.getString(R.string.sign_up_dialog_contact_us_button);
                                Intrinsics.checkNotNullExpressionValue(string20, "getString(R.string.sign_…dialog_contact_us_button)");
                                String string21 = signUpActivity.getString(R.string.sign_up_dialog_close_button);
                                Intrinsics.checkNotNullExpressionValue(string21, "getString(R.string.sign_up_dialog_close_button)");
                                String string22 = signUpActivity.getString(R.string.sign_up_google_billing_failed_dialog_title);
                                Intrinsics.checkNotNullExpressionValue(string22, "getString(R.string.sign_…ling_failed_dialog_title)");
                                String string23 = signUpActivity.getString(R.string.sign_up_google_billing_failed_dialog_message);
                                Intrinsics.checkNotNullExpressionValue(string23, "getString(R.string.sign_…ng_failed_dialog_message)");
                                AlertDialog.Builder builder5 = signUpActivity.buildAlertDialog(string22, string23);
                                builder5.setPositiveButton(string19, new SignUpDialogListener(signUpActivity, 6));
                                builder5.setNeutralButton(string20, new SignUpDialogListener(signUpActivity, 7));
                                builder5.setNegativeButton(string21, new SignUpDialogListener(signUpActivity, 8));
                                builder5.show();
                            }
                        }
                    }
                }
            }
        }
        // Function1 must return a value; Unit carries none.
        return Unit.INSTANCE;
    }
}
