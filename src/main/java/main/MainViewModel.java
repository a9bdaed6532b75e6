package main;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.monitor.AppStatus;
import app.monitor.MonitorState;
import app.preferences.UserPreferenceRepositoryProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The main screen's view model. */
public final class MainViewModel extends ViewModel {
    /** How often the status is looked at while observed. */
    public static final long CHECK_INTERVAL_MILLIS = 1000L;

    public final StatusWatcher statusWatcher;

    public MainViewModel(MonitorState monitorState, AppStatus appStatus,
                         UserPreferenceRepositoryProvider userPreferenceRepositoryProvider) {
        this.statusWatcher = new StatusWatcher(monitorState, appStatus, userPreferenceRepositoryProvider);
    }

    /**
     * liveData publishes the app status whenever what the main screen's status lines show has
     * changed: the monitor's block reason, or the signed-in account's service, filter and
     * screenshot count. The monitor loop sets the reason as a plain field and the preferences
     * change from several places, so both are looked at once a second, while liveData has an
     * active observer.
     */
    public static final class StatusWatcher implements Runnable {
        public final MonitorState monitorState;
        public final AppStatus appStatus;
        public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private List<Object> shown;

        public final LiveData<AppStatus> liveData = new MutableLiveData<AppStatus>() {
            @Override
            protected void onActive() {
                handler.post(StatusWatcher.this);
            }

            @Override
            protected void onInactive() {
                handler.removeCallbacks(StatusWatcher.this);
            }
        };

        public StatusWatcher(MonitorState monitorState, AppStatus appStatus,
                             UserPreferenceRepositoryProvider userPreferenceRepositoryProvider) {
            this.monitorState = monitorState;
            this.appStatus = appStatus;
            this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
        }

        @Override
        public final void run() {
            List<Object> status = currentStatus();
            if (!status.equals(shown)) {
                shown = status;
                ((MutableLiveData<AppStatus>) liveData).setValue(appStatus);
            }
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
        }

        private List<Object> currentStatus() {
            MonitorState.BlockReason reason;
            synchronized (monitorState) {
                reason = monitorState.currentBlockReason;
            }
            List<Object> account = userPreferenceRepositoryProvider.findUserPreferenceRepository().fold(
                    none -> Collections.emptyList(),
                    repository -> Arrays.asList(repository.isServiceRunning(), repository.isAccountCancelled(),
                            repository.hasNoServices(), repository.getImageCount(), repository.isBlockingEnabled(),
                            repository.getFilterName(), repository.isComputerInstalled()));
            return Arrays.asList(reason, account);
        }
    }
}
