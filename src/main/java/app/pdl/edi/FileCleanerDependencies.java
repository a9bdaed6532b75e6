package app.pdl.edi;

import android.content.Context;

import com.obridex.androidservice.app.coroutines.IoCoroutineDispatcherProvider;
import app.io.files.FileOperations;
import app.preferences.PreferenceRepository;

import t8.j_2;

/**
 * Same fields as CleanerDependencies, plus a FileOperations stored as fileIOProxy. Every
 * constructor argument goes through j_2.e with its parameter name before any field is assigned.
 */
public final class FileCleanerDependencies {
    public final Context context;
    public final IoCoroutineDispatcherProvider dispatcherProvider;
    public final PreferenceRepository preferenceRepository;
    public final FileOperations fileIOProxy;

    public FileCleanerDependencies(Context context, PreferenceRepository preferenceRepository, IoCoroutineDispatcherProvider ioCoroutineDispatcherProvider, FileOperations fileOperations) {
        j_2.e("context", context);
        j_2.e("preferenceRepository", preferenceRepository);
        j_2.e("ioCoroutineDispatcherProvider", ioCoroutineDispatcherProvider);
        j_2.e("fileIOProxy", fileOperations);
        this.context = context;
        this.preferenceRepository = preferenceRepository;
        this.dispatcherProvider = ioCoroutineDispatcherProvider;
        this.fileIOProxy = fileOperations;
    }
}
