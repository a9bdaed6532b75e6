/*
 * Creates WorkManager workers from an injected map of worker classes to Providers of
 * WorkerFactoryEntry. createWorker loads the requested class by name and takes the first map entry
 * whose key matches it. It then gets an entry from that Provider and lets the entry build the
 * worker. It returns null when nothing matches, when a Provider or entry is null, or when the
 * class cannot be loaded.
 */
package app.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import androidx.work.WorkerFactory;

import javax.inject.Inject;
import javax.inject.Provider;

import timber.log.Timber;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AppWorkerFactory extends WorkerFactory {

    public final Map<Class<? extends ListenableWorker>, Provider<WorkerFactoryEntry>> workerFactories;

    @Inject
    public AppWorkerFactory(Map<Class<? extends ListenableWorker>, Provider<WorkerFactoryEntry>> workerFactories) {
        Intrinsics.checkNotNullParameter(workerFactories, "workerFactories");
        this.workerFactories = workerFactories;
    }

    @Override
    public final ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParams) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(workerClassName, "workerClassName");
        Intrinsics.checkNotNullParameter(workerParams, "workerParameters");
        try {
            // Picks the first registered worker class that the requested class is assignable from.
            Iterator it = this.workerFactories.entrySet().iterator();
            Object next = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next1 = it.next();
                Map.Entry entry = (Map.Entry) next1;
                // Class.forName runs again for every entry. The test matches a key that is the
                // named class or a subclass of it, and the first match in the map's iteration
                // order wins. With an empty map no lookup runs and null is returned.
                if (Class.forName(workerClassName).isAssignableFrom((Class) entry.getKey())) {
                    next = next1;
                    break;
                }
            }
            Map.Entry entry2 = (Map.Entry) next;
            if (entry2 == null) {
                return null;
            }
            Provider provider = (Provider) entry2.getValue();
            if (provider == null) {
                return null;
            }
            WorkerFactoryEntry workerFactoryEntry = (WorkerFactoryEntry) provider.get();
            if (workerFactoryEntry == null) {
                return null;
            }
            return workerFactoryEntry.createWorker(appContext, workerParams);
        } catch (ReflectiveOperationException e) {
            Timber.d(e);
            return null;
        }
    }
}
