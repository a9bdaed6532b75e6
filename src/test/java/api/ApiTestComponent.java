package api;

import android.content.Context;

import app.auth.CommonAuthenticator;
import app.di.AppModule;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;
import app.timesync.ServerTimeCheck;

import dagger.BindsInstance;
import dagger.Component;

import deviceregistration.DeviceRegistrar;

import javax.inject.Singleton;

/**
 * The app's own bindings (AppModule and the @Inject constructors), with getters for the API
 * services that no AppComponent getter hands out yet.
 */
@Singleton
@Component(modules = AppModule.class)
interface ApiTestComponent {
    @Component.Factory
    interface Factory {
        ApiTestComponent create(@BindsInstance Context context);
    }

    CommonAuthenticator commonAuthenticator();

    DeviceRegistrar deviceRegistrar();

    ServerTimeCheck serverTimeCheck();

    PreferenceRepository preferenceRepository();

    UserPreferenceRepositoryProvider userPreferenceRepositoryProvider();
}
