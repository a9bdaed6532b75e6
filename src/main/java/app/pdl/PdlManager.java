/*
 * Sets up the native PDL-EDI layer and restores it after a failed notify. initialize() creates a
 * cache directory under the app files dir and the app storage root, passes both with the model
 * directory to the JNI facade, and records the result in the shared mode field so that repeat
 * calls return early. notifyAndRecover() acts only when that field is PDL_EDI_MODE. It notifies
 * the native layer, and on a non-blank error it logs an analytics event, resets stored PDL state,
 * sets the mode back to NEVER and calls initialize() again. It then launches a cleanup coroutine
 * on the app scope.
 */
package app.pdl;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.coroutine.AppCoroutineScopeProvider;

import app.coroutine.IoCoroutineDispatcherProvider;

import app.pdl.edi.AppStorageDir;

import app.io.files.FileOperations;

import app.pdl.edi.CleanerDependencies;

import app.pdl2.PdlModelFileCopier;

import app.preferences.PreferenceRepository;

import com.obridex.androidservice.pdl.edi.jni.PdlEdiJniFacade;

import kotlin.Pair;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import timber.log.Timber;

/**
 * Manages initialization and reinitialization of PDL.
 */
@Singleton
public final class PdlManager {
    public final Context context;
    public final PdlModelFileCopier pdlModelFileCopier;
    public final AnalyticsLogger analyticsProxy;
    public final PreferenceRepository preferenceRepository;
    public final CleanerDependencies completedTransactionCleaner;
    public final FileOperations fileIOProxy;
    public final AppCoroutineScopeProvider appCoroutineScope;
    public final IoCoroutineDispatcherProvider ioCoroutineDispatcher;
    /**
     * Shared by initialize() and notifyAndRecover(). It stays NEVER until the first initialization
     * completes.
     */
    public PdlMode mode;

    @Inject
    public PdlManager(
            Context context,
            PdlModelFileCopier pdlModelFileCopier,
            AnalyticsLogger analyticsProxy,
            PreferenceRepository preferenceRepository,
            AppCoroutineScopeProvider appCoroutineScope,
            IoCoroutineDispatcherProvider ioCoroutineDispatcher,
            CleanerDependencies completedTransactionCleaner,
            FileOperations fileIOProxy
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pdlModelFileCopier, "pdlModelFileCopier");
        Intrinsics.checkNotNullParameter(analyticsProxy, "analyticsProxy");
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(appCoroutineScope, "appCoroutineScopeProvider");
        Intrinsics.checkNotNullParameter(ioCoroutineDispatcher, "ioCoroutineDispatcherProvider");
        Intrinsics.checkNotNullParameter(completedTransactionCleaner, "completedTransactionCleaner");
        Intrinsics.checkNotNullParameter(fileIOProxy, "fileIOProxy");

        this.context = context;
        this.pdlModelFileCopier = pdlModelFileCopier;
        this.analyticsProxy = analyticsProxy;
        this.preferenceRepository = preferenceRepository;
        this.appCoroutineScope = appCoroutineScope;
        this.ioCoroutineDispatcher = ioCoroutineDispatcher;
        this.completedTransactionCleaner = completedTransactionCleaner;
        this.fileIOProxy = fileIOProxy;

        mode = PdlMode.NEVER;
    }

    public void ensureDirectory(File file) {
        // Succeeds if the directory already exists or is created here. It throws only when both
        // checks fail, which aborts initialize() before the native call.
        if (!fileIOProxy.directoryExists(file) && !fileIOProxy.createDirectories(file)) {
            throw new IllegalStateException("Could not create directory '" + file.getAbsolutePath() + "'");
        }
    }

    /**
     * Initializes PDL in PDL-EDI mode unless it is already initialized in that mode.
     */
    public void initialize() {
        // With the target fixed to PDL_EDI_MODE, the switch always takes the first case. The
        // default branch only logs a warning and leaves the mode unchanged.
        PdlMode modeToInitialize = PdlMode.PDL_EDI_MODE;

        // notifyAndRecover() sets the mode to NEVER so that this check lets a reinitialization
        // through.
        if (modeToInitialize == mode) {
            return;
        }

        boolean shouldSetMode;

        switch (modeToInitialize) {
            case PDL_EDI_MODE:
                Context context = this.context;
                Intrinsics.checkNotNullParameter(context, "<this>");

                // Both directories must exist before the native call, and ensureDirectory throws
                // if either cannot be created.
                File file = new File(context.getFilesDir(), "pdl_cache");
                ensureDirectory(file);

                File file2 = AppStorageDir.getAppStorageDir(context);
                ensureDirectory(file2);

                PdlEdiJniFacade PdlEdiJniFacade = com.obridex.androidservice.pdl.edi.jni.PdlEdiJniFacade.INSTANCE;
                String absolutePath = pdlModelFileCopier.getModelsDirectory().getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "pdlModelFileCopier.pdlModelFileDir().absolutePath");
                // These paths are built the same way as the directories created above, so the
                // native layer receives directories that exist.
                String absolutePath2 = new File(context.getFilesDir(), "pdl_cache").getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath2, "context.pdlManagedCacheDir().absolutePath");
                String absolutePath3 = AppStorageDir.getAppStorageDir(context).getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath3, "context.pdlEdiRootDir().absolutePath");
                // Arguments go in the order: mode, models directory, cache directory, storage
                // root.
                PdlEdiJniFacade.initializePdl(modeToInitialize, absolutePath, absolutePath2, absolutePath3);
                // Set only after the native call returns, so a throw from setup leaves the
                // previous mode in place and the next call tries again.
                mode = modeToInitialize;
                shouldSetMode = true;
                break;
            default:
                Timber.w("Unsupported mode `%s`", modeToInitialize);
                shouldSetMode = false;
                break;
        }

        if (shouldSetMode) {
            // Logged only when a supported mode was actually initialized.
            Timber.i("Initialized PDL in %s mode", modeToInitialize);
        }
    }

    /**
     * Notifies PDL, reinitializes it when notifyPdl() reports an error, then launches the cleanup
     * coroutine.
     */
    public void notifyAndRecover() {
        // In any other mode, including before the first initialize(), nothing happens: no notify
        // and no cleanup launch.
        if (mode == PdlMode.PDL_EDI_MODE) {
            String notifyPdlResult = PdlEdiJniFacade.INSTANCE.notifyPdl();
            // Any result that is not blank counts as a failure. The result is logged and sent
            // as error_message.
            if (!StringsKt.isBlank(notifyPdlResult)) {
                Timber.e("PDL-EDI failure in notifyPdl(): '%s'. Reinitializing.", notifyPdlResult);

                Pair[] eventProps = new Pair[]{
                        new Pair<>("error_message", notifyPdlResult)
                };

                analyticsProxy.logEventWithParams("ce_pdl_edi_notify_pdl_catastrophic_fail", eventProps);

                // Stored PDL state is reset through the repository before the native layer is set
                // up again.
                preferenceRepository.resetPdlState();

                // Force a complete reinitialization on the next initialize call.
                if (mode == PdlMode.PDL_EDI_MODE) {
                    mode = PdlMode.NEVER;
                }

                // Runs the full directory and native setup again. If that throws, the cleanup
                // launch below is skipped and the mode stays NEVER.
                initialize();
            }

            // PdlCleanupTask is launched after every notify in PDL-EDI mode, whether or
            // not recovery ran.
            BuildersKt.launch(appCoroutineScope.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PdlCleanupTask(this, null));
        }
    }
}
