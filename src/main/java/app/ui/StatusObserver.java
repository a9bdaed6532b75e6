package app.ui;

import androidx.lifecycle.Observer;

import com.obridex.androidservice.MainActivity;

import app.monitor.AppStatus;

import timber.log.Timber;

// Logs each status change from the view model and refreshes the screen.
public final class StatusObserver implements Observer {

    private final MainActivity activity;

    public StatusObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object status) {
        // The status string is the only log argument. The screen refresh always follows the log
        // line.
        AppStatus appStatus = (AppStatus) status;
        int i = MainActivity.NO_FLAGS;
        MainActivity activity2 = activity;
        activity2.getClass();
        Object[] logArgs = {appStatus.toString()};
        Timber.v("Status: MainViewModel.observe(%s)", logArgs);
        activity2.refreshStatus();
    }
}
