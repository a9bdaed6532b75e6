package app.ui;

import android.content.DialogInterface;

import com.obridex.androidservice.MainActivity;

// Dialog button that does nothing (kind 0) or dismisses the dialog.
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    private final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = MainActivity.NO_FLAGS;
        switch (kind) {
            // Kind 0 leaves closing to the dialog's own button handling. Nonzero kinds dismiss the
            // dialog explicitly.
            case 0:
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
