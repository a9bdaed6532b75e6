package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.obridex.androidservice.MainActivity;

import app.util.SdCodeStore;

// Dialog button handler; the kind picks the action.
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    private final int kind;
    private final MainActivity activity;

    public DialogButtonListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity view = activity;
        int i = MainActivity.NO_FLAGS;
        // Kinds 0 and 2 do the same thing. Kind 1 (the inactive-account dialog's Call button)
        // opens the dialer, and any other kind opens system settings with NO_HISTORY.
        switch (kind) {
            case 0:
                view.openVictoryApp();
                break;

            case 1:
                SdCodeStore.openDialer(view.getApplicationContext());
                break;

            case 2:
                view.openVictoryApp();
                break;

            default:
                view.getClass();
                Intent intent = new Intent("android.settings.SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                view.startActivity(intent);
                break;
        }
    }
}
