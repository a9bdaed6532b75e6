package api;

import android.content.Context;

import app.auth.CommonAuthenticator;
import app.di.AppModule;
import app.preferences.PreferenceRepository;
import app.preferences.UserPreferenceRepositoryProvider;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

/**
 * The app's own bindings (AppModule and the @Inject constructors), with getters for the sign-in
 * chain that no AppComponent getter hands out.
 */
@Singleton
@Component(modules = AppModule.class)
interface ApiTestComponent {
    @Component.Factory
    interface Factory {
        ApiTestComponent create(@BindsInstance Context context);
    }

    CommonAuthenticator commonAuthenticator();

    PreferenceRepository preferenceRepository();

    UserPreferenceRepositoryProvider userPreferenceRepositoryProvider();
}
