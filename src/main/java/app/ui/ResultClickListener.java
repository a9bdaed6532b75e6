package app.ui;

import android.view.View;

import com.obridex.androidservice.MainActivity;

import app.auth.AccountStatus;

/**
 * Shows the inactive-account dialog for the status captured at construction, not the current one.
 */
public final class ResultClickListener implements View.OnClickListener {

    private final MainActivity activity;
    private final AccountStatus result;

    public ResultClickListener(MainActivity activity, AccountStatus result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.NO_FLAGS;
        MainActivity activity2 = activity;
        activity2.showInactiveAccountDialog(result);
    }
}
