package com.obridex.androidservice.iap;

import android.content.Context;

import app.auth.CommonAuthenticator;
import app.di.AppModule;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

/** The app's own bindings, for the sign-in that no AppComponent getter hands out. */
@Singleton
@Component(modules = AppModule.class)
interface SignUpTestComponent {
    @Component.Factory
    interface Factory {
        SignUpTestComponent create(@BindsInstance Context context);
    }

    CommonAuthenticator commonAuthenticator();
}
