package com.obridex.androidservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.work.Configuration;

import java.lang.ref.WeakReference;

import app.di.AppComponent;
import app.di.DaggerAppComponent;
import app.ui.CrashReportingHandler;

/**
 * The application: builds the dependency graph, loads the native engine, runs the start-up tasks
 * and hands WorkManager the app's worker factory.
 */
public class CEApplication extends Application implements Configuration.Provider {
    public static CEApplication instance;

    private AppComponent appComponent;

    /** The activity in front, for flows that must start another activity from it. */
    public WeakReference<Activity> currentActivity;

    /** Set before the manifest's providers and receivers are created, which may read it. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getAppComponent().getNotificationHelper().createNotificationChannels();
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReportingHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        NativeLibraryLoader.loadCENative();
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        getAppComponent().getAppStartupTaskExecutor().invoke();
    }

    /**
     * Built on first use: androidx.startup initializes WorkManager, which asks for the worker
     * factory, before onCreate runs.
     */
    public synchronized AppComponent getAppComponent() {
        if (appComponent == null) {
            appComponent = DaggerAppComponent.factory().create(this);
        }
        return appComponent;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(getAppComponent().getAppWorkerFactory()).build();
    }

    private final class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentActivity != null && currentActivity.get() == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
