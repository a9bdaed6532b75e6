/*
 * Bundles the context, the preference repository and the IO dispatcher provider into one
 * injectable holder. Each argument is null-checked before it is assigned, so the public final
 * fields are non-null once construction succeeds.
 */
package app.pdl.edi;

import android.content.Context;

import app.coroutine.IoCoroutineDispatcherProvider;
import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class CleanerDependencies {
    /**
     * The transaction cleaner resolves the app storage directory from this context.
     */
    public final Context context;
    public final IoCoroutineDispatcherProvider dispatcherProvider;
    public final PreferenceRepository preferenceRepository;

    @Inject
    public CleanerDependencies(Context context, PreferenceRepository preferenceRepository, IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(ioCoroutineDispatcherProvider, "ioCoroutineDispatcherProvider");
        this.context = context;
        this.preferenceRepository = preferenceRepository;
        this.dispatcherProvider = ioCoroutineDispatcherProvider;
    }
}
