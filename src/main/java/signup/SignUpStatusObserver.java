package signup;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.obridex.androidservice.R;
import com.obridex.androidservice.iap.ui.IapWebMessageListener;
import com.obridex.androidservice.iap.ui.SignUpActivity;

import app.purchase.finalize.FinalizeFlowState;

import logging.Logger;

import core.Unit;

import databinding.ActivitySignUpBinding;

import functions.Function1;

import runtime.Intrinsics;
import runtime.Lambda;

/**
 * Runs once per observed sign-up or purchase status. While a purchase is in progress it shows
 * progress text instead of the web view. It then logs an analytics event and shows the dialog for
 * that outcome or finishes the activity.
 */
public final class SignUpStatusObserver extends Lambda implements Function1 {

    public final SignUpActivity activity;

    public SignUpStatusObserver(SignUpActivity signUpActivity) {
        super(1);
        this.activity = signUpActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        FinalizeFlowState finalizeFlowState = (FinalizeFlowState) obj;
        Logger.INSTANCE.info("Observed Sign Up / IAP status: %s", finalizeFlowState);
        final SignUpActivity signUpActivity = this.activity;
        // The UI in this block is only updated while the in-progress flag is set. The outcome
        // handling below runs either way.
        if (signUpActivity.getPreferenceRepository().isIapInProgress()) {
            final View view = signUpActivity.webView;
            if (view == null) {
                Intrinsics.h("webView");
                throw null;
            }
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. The swap runs only on the first status
            // seen while the web view is visible, because afterwards the view is invisible and
            // this block is skipped.
            if (view.getVisibility() == 0) {
                View view2 = signUpActivity.webView;
                if (view2 == null) {
                    Intrinsics.h("webView");
                    throw null;
                }
                view2.setVisibility(4);
                boolean z5 = IapWebMessageListener.listenerRegistered;
                WebView webView = signUpActivity.webView;
                if (webView == null) {
                    Intrinsics.h("webView");
                    throw null;
                }
                // The web message listener is detached from the hidden web view as part of the
                // same swap.
                IapWebMessageListener.WebMessageListenerRemover.removeWebMessageListener2(webView);
                ActivitySignUpBinding activitySignUpBinding = signUpActivity.activitySignUpBinding;
                if (activitySignUpBinding == null) {
                    Intrinsics.h("activitySignUpBinding");
                    throw null;
                }
                activitySignUpBinding.progressContainer.setVisibility(0);
                ActivitySignUpBinding activitySignUpBinding2 = signUpActivity.activitySignUpBinding;
                if (activitySignUpBinding2 == null) {
                    Intrinsics.h("activitySignUpBinding");
                    throw null;
                }
                activitySignUpBinding2.messageText.setVisibility(0);
            }
            ActivitySignUpBinding activitySignUpBinding3 = signUpActivity.activitySignUpBinding;
            if (activitySignUpBinding3 == null) {
                Intrinsics.h("activitySignUpBinding");
                throw null;
            }
            // The status's toString() is used as a string resource name in this package.
            // getIdentifier returns 0 when no such string exists, and the message is then set to
            // empty.
            String finalizeFlowState2 = finalizeFlowState.toString();
            Intrinsics.e("resourceKey", finalizeFlowState2);
            int identifier = signUpActivity.getResources().getIdentifier(finalizeFlowState2, "string", signUpActivity.getApplicationInfo().packageName);
            String string = "";
            if (identifier > 0) {
                string = signUpActivity.getString(identifier);
                Intrinsics.d("context.getString(nameResourceID)", string);
            }
            activitySignUpBinding3.messageText.setText(string);
        }
        Intrinsics.d("status", finalizeFlowState);
        // Success sets finishOnPause and clears the flag instead of calling finish() here. The
        // event name depends on isForUpgrade().
        if (finalizeFlowState == FinalizeFlowState.FINALIZE_WORKER_FINALIZED_SUCCESSFULLY) {
            signUpActivity.finishOnPause = true;
            signUpActivity.getPreferenceRepository().setIapInProgress(false);
            signUpActivity.getAnalyticsProxy().logEvent(signUpActivity.isForUpgrade() ? "ce_ui_iap_upgrade_finalize_succeeded" : "ce_ui_signup_iap_finalize_succeeded");
        } else {
            // The flag stays set while this dialog is open. Resume (9) reloads the sign-up page,
            // and cancel (10) falls to the default branch, which clears the flag and returns to
            // MainActivity.
            if (finalizeFlowState == FinalizeFlowState.GOOGLE_BILLING_FLOW_USER_CANCELED) {
                signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_canceled");
                String string3 = signUpActivity.getString(R.string.sign_up_dialog_resume_button);
                Intrinsics.d("getString(R.string.sign_up_dialog_resume_button)", string3);
                String string4 = signUpActivity.getString(R.string.sign_up_dialog_cancel_button);
                Intrinsics.d("getString(R.string.sign_up_dialog_cancel_button)", string4);
                String string5 = signUpActivity.getString(R.string.sign_up_canceled_dialog_title);
                Intrinsics.d("getString(R.string.sign_up_canceled_dialog_title)", string5);
                String string6 = signUpActivity.getString(R.string.sign_up_canceled_dialog_message);
                Intrinsics.d("getString(R.string.sign_…_canceled_dialog_message)", string6);
                AlertDialog.Builder builder = signUpActivity.buildAlertDialog(string5, string6);
                builder.setPositiveButton(string3, new SignUpDialogListener(signUpActivity, 9));
                builder.setNegativeButton(string4, new SignUpDialogListener(signUpActivity, 10));
                builder.show();
            } else {
                // This dialog has a single button. Action 3 clears the flag and returns to
                // MainActivity.
                if (finalizeFlowState == FinalizeFlowState.GOOGLE_BILLING_FLOW_USER_ALREADY_SUBSCRIBED) {
                    signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_already_subscribed");
                    String string7 = signUpActivity.getString(R.string.sign_up_dialog_sign_in_button);
                    Intrinsics.d("getString(R.string.sign_up_dialog_sign_in_button)", string7);
                    String string8 = signUpActivity.getString(R.string.sign_up_already_subscribed_dialog_title);
                    Intrinsics.d("getString(R.string.sign_…_subscribed_dialog_title)", string8);
                    String string9 = signUpActivity.getString(R.string.sign_up_already_subscribed_dialog_message);
                    Intrinsics.d("getString(R.string.sign_…ubscribed_dialog_message)", string9);
                    AlertDialog.Builder builder2 = signUpActivity.buildAlertDialog(string8, string9);
                    builder2.setPositiveButton(string7, new SignUpDialogListener(signUpActivity, 3));
                    builder2.show();
                } else {
                    // Retry (4) reloads the sign-up page, and cancel (5) clears the flag and
                    // returns to MainActivity.
                    if (finalizeFlowState == FinalizeFlowState.GOOGLE_BILLING_FLOW_GENERAL_ERROR) {
                        signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_payment_failed");
                        String string10 = signUpActivity.getString(R.string.sign_up_dialog_retry_button);
                        Intrinsics.d("getString(R.string.sign_up_dialog_retry_button)", string10);
                        String string11 = signUpActivity.getString(R.string.sign_up_dialog_cancel_button);
                        Intrinsics.d("getString(R.string.sign_up_dialog_cancel_button)", string11);
                        String string12 = signUpActivity.getString(R.string.sign_up_payment_failed_dialog_title);
                        Intrinsics.d("getString(R.string.sign_…ment_failed_dialog_title)", string12);
                        String string13 = signUpActivity.getString(R.string.sign_up_payment_failed_dialog_message);
                        Intrinsics.d("getString(R.string.sign_…nt_failed_dialog_message)", string13);
                        AlertDialog.Builder builder3 = signUpActivity.buildAlertDialog(string12, string13);
                        builder3.setPositiveButton(string10, new SignUpDialogListener(signUpActivity, 4));
                        builder3.setNegativeButton(string11, new SignUpDialogListener(signUpActivity, 5));
                        builder3.show();
                    } else {
                        // The only outcome that clears the flag and finishes straight away, with
                        // no dialog.
                        if (finalizeFlowState == FinalizeFlowState.CANCEL_FLOW_REQUESTED) {
                            signUpActivity.getAnalyticsProxy().logEvent("ce_ui_iap_upgrade_canceled");
                            signUpActivity.getPreferenceRepository().setIapInProgress(false);
                            signUpActivity.finish();
                        } else {
                            // finalizeWorkerFailure is tested before onHappyPath, so a finalize
                            // failure always gets this dialog. Retry (0) re-enqueues the worker,
                            // the neutral button (1) clears the flag and SD code, and close (2)
                            // returns to MainActivity.
                            if (finalizeFlowState.finalizeWorkerFailure()) {
                                signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_finalize_failed");
                                String string14 = signUpActivity.getString(R.string.sign_up_dialog_retry_button);
                                Intrinsics.d("getString(R.string.sign_up_dialog_retry_button)", string14);
                                String string15 = signUpActivity.getString(R.string.sign_up_dialog_contact_us_button);
                                Intrinsics.d("getString(R.string.sign_…dialog_contact_us_button)", string15);
                                String string16 = signUpActivity.getString(R.string.sign_up_dialog_close_button);
                                Intrinsics.d("getString(R.string.sign_up_dialog_close_button)", string16);
                                String string17 = signUpActivity.getString(R.string.sign_up_finalize_failed_dialog_title);
                                Intrinsics.d("getString(R.string.sign_…lize_failed_dialog_title)", string17);
                                String string18 = signUpActivity.getString(R.string.sign_up_finalize_failed_dialog_message);
                                Intrinsics.d("getString(R.string.sign_…ze_failed_dialog_message)", string18);
                                AlertDialog.Builder builder4 = signUpActivity.buildAlertDialog(string17, string18);
                                builder4.setPositiveButton(string14, new SignUpDialogListener(signUpActivity, 0));
                                builder4.setNeutralButton(string15, new SignUpDialogListener(signUpActivity, 1));
                                builder4.setNegativeButton(string16, new SignUpDialogListener(signUpActivity, 2));
                                builder4.show();
                            } else if (!finalizeFlowState.onHappyPath()) {
                                signUpActivity.getAnalyticsProxy().logEvent("ce_ui_signup_iap_other_failure");
                                String string19 = signUpActivity.getString(R.string.sign_up_dialog_retry_button);
                                Intrinsics.d("getString(R.string.sign_up_dialog_retry_button)", string19);
                                String string20 = signUpActivity.getString(R.string.sign_up_dialog_contact_us_button);
                                Intrinsics.d("getString(R.string.sign_…dialog_contact_us_button)", string20);
                                String string21 = signUpActivity.getString(R.string.sign_up_dialog_close_button);
                                Intrinsics.d("getString(R.string.sign_up_dialog_close_button)", string21);
                                String string22 = signUpActivity.getString(R.string.sign_up_google_billing_failed_dialog_title);
                                Intrinsics.d("getString(R.string.sign_…ling_failed_dialog_title)", string22);
                                String string23 = signUpActivity.getString(R.string.sign_up_google_billing_failed_dialog_message);
                                Intrinsics.d("getString(R.string.sign_…ng_failed_dialog_message)", string23);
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
        return Unit.INSTANCE;
    }
}
