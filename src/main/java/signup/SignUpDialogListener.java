/*
 * Handles clicks on the alert dialogs that the sign-up status observer builds, with one instance
 * per button and an action code fixed at construction. Each branch acts on the SignUpActivity it
 * holds. It may re-enqueue the finalize worker through the activity's view model, clear the
 * sign-up pending flag in the preference repository, open Contact us, reload the sign-up page, or
 * start MainActivity from the application context. The button index passed to onClick is never
 * read; only the code chosen when the dialog was built decides what happens.
 */
package signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.iap.ui.SignUpActivity;

import app.util.SdCodeStore;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves every sign-up dialog button, and action picks the behavior. 0
 * re-enqueues the finalize worker. 1 and 7 clear the in-progress flag and open Contact us, leaving
 * this screen in place. 4, 6 and 9 reload the sign-up page. 2, 3, 5, 8 and any other value clear the flag and go
 * back to MainActivity.
 */
public final class SignUpDialogListener implements DialogInterface.OnClickListener {
    // Selects which dialog button action this listener performs
    public final int action;
    /**
     * Screen whose view model, preferences and sign-up page the actions use. Every branch checks
     * it for null first, so a null activity fails on click rather than at construction.
     */
    public final SignUpActivity activity;

    /**
     * Codes used by the status observer: 0 to 2 for the finalize-failed dialog, 3 for already
     * subscribed, 4 and 5 for payment failed, and 6 to 8 for other billing failures. The canceled
     * dialog uses 9 and 10, and 10 lands in the default branch.
     */
    public SignUpDialogListener(SignUpActivity signUpActivity, int i) {
        this.action = i;
        this.activity = signUpActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        Context applicationContext;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // The pending flag is left set here, so the observer keeps updating the progress
                // message while the retried worker reports its states.
                this.activity.viewModel.getValue().finalizeWorkerStarter.enqueueWorker();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // The flag is cleared before leaving for Contact us. Status updates arriving
                // afterwards then skip the progress and message views on this screen.
                this.activity.getPreferenceRepository().setSignUpProcessIsPending(false);
                SdCodeStore.openContactUs(this.activity);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.getPreferenceRepository().setSignUpProcessIsPending(false);
                applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                // MainActivity is started from the application context, not the activity. Every
                // branch that returns to MainActivity adds the same five flags, so changing one
                // branch alone would make these exits behave differently.
                Intent activityCloseIntent = new Intent(applicationContext, MainActivity.class);
                activityCloseIntent.addFlags(268435456);
                activityCloseIntent.addFlags(67108864);
                activityCloseIntent.addFlags(536870912);
                activityCloseIntent.addFlags(32768);
                activityCloseIntent.addFlags(1073741824);
                applicationContext.startActivity(activityCloseIntent);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.getPreferenceRepository().setSignUpProcessIsPending(false);
                applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                Intent mainActivityOpenIntent = new Intent(applicationContext, MainActivity.class);
                mainActivityOpenIntent.addFlags(268435456);
                mainActivityOpenIntent.addFlags(67108864);
                mainActivityOpenIntent.addFlags(536870912);
                mainActivityOpenIntent.addFlags(32768);
                mainActivityOpenIntent.addFlags(1073741824);
                applicationContext.startActivity(mainActivityOpenIntent);
                return;
            case 4:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Retry after a payment failure reloads the page in place. The pending flag stays
                // set, so the observer still treats the retry as an ongoing sign-up.
                this.activity.loadSignUpPage();
                return;
            case 5:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.getPreferenceRepository().setSignUpProcessIsPending(false);
                applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                Intent activityCancelIntent = new Intent(applicationContext, MainActivity.class);
                activityCancelIntent.addFlags(268435456);
                activityCancelIntent.addFlags(67108864);
                activityCancelIntent.addFlags(536870912);
                activityCancelIntent.addFlags(32768);
                activityCancelIntent.addFlags(1073741824);
                applicationContext.startActivity(activityCancelIntent);
                return;
            case 6:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Retry from the other-failure dialog does the same reload as action 4 and keeps
                // the flag.
                this.activity.loadSignUpPage();
                return;
            case 7:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.getPreferenceRepository().setSignUpProcessIsPending(false);
                SdCodeStore.openContactUs(this.activity);
                return;
            case 8:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.getPreferenceRepository().setSignUpProcessIsPending(false);
                applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                Intent activityCloseIntent2 = new Intent(applicationContext, MainActivity.class);
                activityCloseIntent2.addFlags(268435456);
                activityCloseIntent2.addFlags(67108864);
                activityCloseIntent2.addFlags(536870912);
                activityCloseIntent2.addFlags(32768);
                activityCloseIntent2.addFlags(1073741824);
                applicationContext.startActivity(activityCloseIntent2);
                return;
            case 9:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Resume from the canceled dialog reloads the page the same way, without clearing
                // the flag.
                this.activity.loadSignUpPage();
                return;
            // Reached by action 10, the cancel button of the canceled dialog, and by any code not
            // listed above.
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.getPreferenceRepository().setSignUpProcessIsPending(false);
                applicationContext = this.activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                Intent activityCancelIntent2 = new Intent(applicationContext, MainActivity.class);
                activityCancelIntent2.addFlags(268435456);
                activityCancelIntent2.addFlags(67108864);
                activityCancelIntent2.addFlags(536870912);
                activityCancelIntent2.addFlags(32768);
                activityCancelIntent2.addFlags(1073741824);
                applicationContext.startActivity(activityCancelIntent2);
                return;
        }
    }
}
