package app.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import f1.u_2;

import java.util.Iterator;
import java.util.Map;

import t8.j_2;

/**
 * Maps a worker class name to a registered entry and returns null when no entry, provider or
 * factory is found.
 */
public final class AppWorkerFactory extends u_2 {

    public final Map<Class<? extends ListenableWorker>, g8.a_2<WorkerFactoryEntry>> workerFactories;

    public AppWorkerFactory(Map<Class<? extends ListenableWorker>, g8.a_2<WorkerFactoryEntry>> workerFactories) {
        j_2.e("workerFactories", workerFactories);
        this.workerFactories = workerFactories;
    }

    @Override
    public final ListenableWorker a(Context appContext, String workerClassName, WorkerParameters workerParams) {
        j_2.e("appContext", appContext);
        j_2.e("workerClassName", workerClassName);
        j_2.e("workerParameters", workerParams);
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
                // If several keys match, the map's iteration order decides the winner.
                // Class.forName runs again on every pass.
                if (Class.forName(workerClassName).isAssignableFrom((Class) entry.getKey())) {
                    next = next1;
                    break;
                }
            }
            Map.Entry entry2 = (Map.Entry) next;
            if (entry2 == null) {
                return null;
            }
            g8.a_2 provider = (g8.a_2) entry2.getValue();
            if (provider == null) {
                return null;
            }
            WorkerFactoryEntry workerFactoryEntry = (WorkerFactoryEntry) provider.get();
            if (workerFactoryEntry == null) {
                return null;
            }
            return workerFactoryEntry.createWorker(appContext, workerParams);
        } catch (ReflectiveOperationException e) {
            // An unknown class name throws ClassNotFoundException, which is logged here and turned
            // into a null worker.
            da.a_2.a.d(e);
            return null;
        }
    }
}
