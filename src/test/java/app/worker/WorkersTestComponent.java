package app.worker;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.activitylog.ActivityLogUploadService;
import app.auth.CommonAuthenticator;
import app.auth.CurrentAuthenticationCredentialsProvider;
import app.deviceinfo.ClientInfoPayloadProvider;
import app.di.AppModule;
import app.updatecheck.UpdateChecker;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

/**
 * The app's own bindings (AppModule and the @Inject constructors), with getters for the update
 * check and the activity-log objects that no AppComponent getter hands out yet.
 */
@Singleton
@Component(modules = AppModule.class)
public interface WorkersTestComponent {
    @Component.Factory
    interface Factory {
        WorkersTestComponent create(@BindsInstance Context context);
    }

    UpdateChecker updateChecker();

    CommonAuthenticator commonAuthenticator();

    CurrentAuthenticationCredentialsProvider currentAuthenticationCredentialsProvider();

    ClientInfoPayloadProvider clientInfoPayloadProvider();

    ActivityLogUploadService activityLogUploadService();

    AnalyticsLogger analyticsLogger();
}
