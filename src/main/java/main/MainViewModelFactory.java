/*
 * Builds the main screen's ViewModel from three injected dependencies, which each create call
 * passes unchanged to a new MainViewModel.
 */
package main;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.monitor.AppStatus;
import app.monitor.MonitorState;
import app.preferences.UserPreferenceRepositoryProvider;

import javax.inject.Inject;

public final class MainViewModelFactory implements ViewModelProvider.Factory {
    public final MonitorState monitorState;
    public final AppStatus appStatus;
    public final UserPreferenceRepositoryProvider userPreferenceRepositoryProvider;

    @Inject
    public MainViewModelFactory(MonitorState monitorState, AppStatus appStatus,
                                UserPreferenceRepositoryProvider userPreferenceRepositoryProvider) {
        this.monitorState = monitorState;
        this.appStatus = appStatus;
        this.userPreferenceRepositoryProvider = userPreferenceRepositoryProvider;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> cls) {
        // isAssignableFrom passes for MainViewModel itself or any of its supertypes, such as
        // ViewModel. A request for any other class throws, so the unchecked cast below cannot
        // fail.
        if (!cls.isAssignableFrom(MainViewModel.class)) {
            throw new IllegalArgumentException("Can't create ViewModel of class '" + cls.getName() + "'");
        }
        return (T) new MainViewModel(monitorState, appStatus, userPreferenceRepositoryProvider);
    }
}
