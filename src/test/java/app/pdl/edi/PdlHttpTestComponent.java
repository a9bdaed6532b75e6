package app.pdl.edi;

import android.content.Context;

import app.auth.CommonAuthenticator;
import app.di.AppModule;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

/** The app's own bindings, for the sign-in that stores the key and secret PDL requests carry. */
@Singleton
@Component(modules = AppModule.class)
interface PdlHttpTestComponent {
    @Component.Factory
    interface Factory {
        PdlHttpTestComponent create(@BindsInstance Context context);
    }

    CommonAuthenticator commonAuthenticator();
}
