package app.di;

import androidx.work.ListenableWorker;

import dagger.MapKey;

/**
 * Keys an entry of the worker-factory map that AppWorkerFactory takes by the worker class it
 * builds.
 */
@MapKey
public @interface WorkerKey {
    Class<? extends ListenableWorker> value();
}
