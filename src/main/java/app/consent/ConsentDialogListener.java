/*
 * Handles a click on the user-consent screen by branching on a position fixed when the listener is
 * built. Position 0 shows a Yes/No dialog whose two buttons share one SettingsDialogClickListener.
 * Every other position advances the activity through onNextClicked.
 */
package app.consent;

import android.view.View;

import com.obridex.androidservice.R;
import app.settings.ui.SettingsDialogClickListener;
import dialog.StyledAlertDialogBuilder;
import com.obridex.androidservice.base.onboarding.ui.RequestUserConsentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentDialogListener implements View.OnClickListener {
    /**
     * Fixed for each instance, so one class can serve several buttons. Only 0 is special-cased;
     * any other value, including a negative one, takes the default branch.
     */
    public final int position;
    public final RequestUserConsentActivity activity;

    public ConsentDialogListener(RequestUserConsentActivity requestUserConsentActivity, int i) {
        this.position = i;
        this.activity = requestUserConsentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.position;
        RequestUserConsentActivity requestUserConsentActivity = this.activity;
        // Position 0 asks before uninstalling; any other position moves on
        switch (i) {
            case 0:
                int defaultValue = RequestUserConsentActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(requestUserConsentActivity, "this$0");
                // Both buttons get this same listener, so telling Yes from No is left to how that
                // listener handles the button it is given.
                SettingsDialogClickListener uninstallConfirmListener = new SettingsDialogClickListener(requestUserConsentActivity.httpClientHolder, requestUserConsentActivity);
                StyledAlertDialogBuilder builder = requestUserConsentActivity.consentHandler;
                // The builder is a late-initialised property. Clicking before it is set throws an
                // uninitialized-property exception instead of showing the dialog.
                if (builder != null) {
                    builder.createBuilder(requestUserConsentActivity).setMessage(R.string.decline_user_consent_uninstall_message).setPositiveButton("Yes", uninstallConfirmListener).setNegativeButton("No", uninstallConfirmListener).show();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("styledAlertDialogBuilder");
                    throw null;
                }
            default:
                int value = RequestUserConsentActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(requestUserConsentActivity, "this$0");
                requestUserConsentActivity.onNextClicked();
                return;
        }
    }
}
