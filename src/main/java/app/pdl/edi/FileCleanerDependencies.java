/*
 * Holds the same context, preference repository and IO dispatcher provider as CleanerDependencies,
 * plus a FileOperations instance, all supplied by injection. Each argument is null-checked before
 * assignment, so a missing dependency fails at construction with a named message rather than later
 * at first use.
 */
package app.pdl.edi;

import android.content.Context;

import app.coroutine.IoCoroutineDispatcherProvider;
import app.io.files.FileOperations;
import app.preferences.PreferenceRepository;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class FileCleanerDependencies {
    public final Context context;
    public final IoCoroutineDispatcherProvider dispatcherProvider;
    public final PreferenceRepository preferenceRepository;
    public final FileOperations fileIOProxy;

    @Inject
    public FileCleanerDependencies(Context context, PreferenceRepository preferenceRepository, IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider, FileOperations fileOperations) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(ioCoroutineDispatcherProvider, "ioCoroutineDispatcherProvider");
        // The name reported on failure is the field name fileIOProxy, not the constructor
        // parameter's name.
        Intrinsics.checkNotNullParameter(fileOperations, "fileIOProxy");
        this.context = context;
        this.preferenceRepository = preferenceRepository;
        this.dispatcherProvider = ioCoroutineDispatcherProvider;
        this.fileIOProxy = fileOperations;
    }
}
