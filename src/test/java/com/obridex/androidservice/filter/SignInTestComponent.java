package com.obridex.androidservice.filter;

import android.content.Context;

import app.auth.CommonAuthenticator;
import app.di.AppModule;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

/** The app's own bindings, for the sign-in chain that no AppComponent getter hands out. */
@Singleton
@Component(modules = AppModule.class)
interface SignInTestComponent {
    @Component.Factory
    interface Factory {
        SignInTestComponent create(@BindsInstance Context context);
    }

    CommonAuthenticator commonAuthenticator();
}
