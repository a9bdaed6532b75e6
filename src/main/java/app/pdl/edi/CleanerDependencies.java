package app.pdl.edi;

import android.content.Context;

import com.obridex.androidservice.app.coroutines.IoCoroutineDispatcherProvider;
import app.preferences.PreferenceRepository;

import t8.j_2;

/**
 * Holds what transaction cleanup needs: the context locates storage and the preference repository
 * supplies the timestamp. Each argument goes through j_2.e with its name before any field is
 * assigned.
 */
public final class CleanerDependencies {
    public final Context context;
    public final IoCoroutineDispatcherProvider dispatcherProvider;
    public final PreferenceRepository preferenceRepository;

    public CleanerDependencies(Context context, PreferenceRepository preferenceRepository, IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider) {
        j_2.e("context", context);
        j_2.e("preferenceRepository", preferenceRepository);
        j_2.e("ioCoroutineDispatcherProvider", ioCoroutineDispatcherProvider);
        this.context = context;
        this.preferenceRepository = preferenceRepository;
        this.dispatcherProvider = ioCoroutineDispatcherProvider;
    }
}
