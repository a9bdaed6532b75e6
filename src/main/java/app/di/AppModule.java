package app.di;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import app.preferences.AppPreferences2;
import app.preferences.PreferenceRepository;
import app.worker.WorkerFactoryEntry;

import java.util.Map;

import javax.inject.Singleton;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.Multibinds;

/**
 * The bindings that no constructor gives: library objects and the worker-factory map that
 * AppWorkerFactory takes.
 */
@Module
public abstract class AppModule {

    @Provides
    @Singleton
    static WorkManager workManager(Context context) {
        return WorkManager.getInstance(context);
    }

    @Binds
    abstract PreferenceRepository preferenceRepository(AppPreferences2 preferences);

    @Multibinds
    abstract Map<Class<? extends ListenableWorker>, WorkerFactoryEntry> workerFactories();
}
