package dialog;

import android.app.AlertDialog;
import android.content.Context;

import javax.inject.Inject;

/**
 * Starts the app's alert dialogs, styled by the theme of the context they are shown in.
 */
public final class StyledAlertDialogBuilder {

    @Inject
    public StyledAlertDialogBuilder() {
    }

    public AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
