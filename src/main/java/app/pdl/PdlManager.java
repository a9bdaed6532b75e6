package app.pdl;

import android.content.Context;

import analytics.AnalyticsLogger;

import app.coroutines.AppCoroutineScopeProvider;

import app.coroutines.IoCoroutineDispatcherProvider;

import app.dirs.ResultFactory;

import app.io.files.FileOperations;

import app.pdl.edi.CleanerDependencies;

import app.pdl2.PdlModelFileCopier;

import app.preferences.PreferenceRepository;

import com.obridex.androidservice.pdl.edi.jni.PdlEdiJniFacade;

import h8.c_2;

import java.io.File;

import t8.j_2;

/**
 * Manages initialization and reinitialization of PDL.
 */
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
     * Written only by initialize() and notifyAndRecover(). NEVER makes the next initialize() run
     * full setup.
     */
    public PdlMode mode;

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
        j_2.e("context", context);
        j_2.e("pdlModelFileCopier", pdlModelFileCopier);
        j_2.e("analyticsProxy", analyticsProxy);
        j_2.e("preferenceRepository", preferenceRepository);
        j_2.e("appCoroutineScopeProvider", appCoroutineScope);
        j_2.e("ioCoroutineDispatcherProvider", ioCoroutineDispatcher);
        j_2.e("completedTransactionCleaner", completedTransactionCleaner);
        j_2.e("fileIOProxy", fileIOProxy);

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

    /**
     * Throws if the directory is absent and cannot be created. An existing directory is left as it
     * is.
     */
    public void ensureDirectory(File file) {
        if (!fileIOProxy.directoryExists(file) && !fileIOProxy.createDirectories(file)) {
            throw new IllegalStateException("Could not create directory '" + file.getAbsolutePath() + "'");
        }
    }

    /**
     * Initializes PDL in PDL-EDI mode unless it is already initialized in that mode.
     */
    public void initialize() {
        PdlMode modeToInitialize = PdlMode.PDL_EDI_MODE;

        // Repeat calls do nothing once initialized. notifyAndRecover sets mode back to NEVER to
        // force setup again.
        if (modeToInitialize == mode) {
            return;
        }

        boolean shouldSetMode;

        switch (modeToInitialize) {
            case PDL_EDI_MODE:
                Context context = this.context;
                j_2.e("<this>", context);

                // Both directories must exist before initializePdl gets their paths. A creation
                // failure throws before mode changes.
                File file = new File(context.getFilesDir(), "pdl_cache");
                ensureDirectory(file);

                File file2 = ResultFactory.pdlEdiRootDir(context);
                ensureDirectory(file2);

                PdlEdiJniFacade PdlEdiJniFacade = com.obridex.androidservice.pdl.edi.jni.PdlEdiJniFacade.INSTANCE;
                String absolutePath = pdlModelFileCopier.getModelsDirectory().getAbsolutePath();
                j_2.d("pdlModelFileCopier.pdlModelFileDir().absolutePath", absolutePath);
                // Builds the same pdl_cache path as file, and absolutePath3 repeats file2. Each
                // pair must stay identical, or PDL would be given directories that were never
                // created.
                String absolutePath2 = new File(context.getFilesDir(), "pdl_cache").getAbsolutePath();
                j_2.d("context.pdlManagedCacheDir().absolutePath", absolutePath2);
                String absolutePath3 = ResultFactory.pdlEdiRootDir(context).getAbsolutePath();
                j_2.d("context.pdlEdiRootDir().absolutePath", absolutePath3);
                PdlEdiJniFacade.initializePdl(modeToInitialize, absolutePath, absolutePath2, absolutePath3);
                // Set only after initializePdl returns, so if it throws, mode keeps its old value
                // and the next call tries again.
                mode = modeToInitialize;
                shouldSetMode = true;
                break;
            default:
                // Any other mode is only logged and leaves mode unchanged.
                da.a_2.a.n("Unsupported mode `%s`", modeToInitialize);
                shouldSetMode = false;
                break;
        }

        if (shouldSetMode) {
            da.a_2.a.j("Initialized PDL in %s mode", modeToInitialize);
        }
    }

    /**
     * Notifies PDL, reinitializes it when notifyPdl() reports an error, then launches the cleanup
     * coroutine.
     */
    public void notifyAndRecover() {
        // Does nothing unless initialize() has succeeded in PDL-EDI mode.
        if (mode == PdlMode.PDL_EDI_MODE) {
            String notifyPdlResult = PdlEdiJniFacade.INSTANCE.notifyPdl();
            // Any result for which T0 is false counts as a failure. The result is logged and sent
            // as error_message.
            if (!z8.j_2.T0(notifyPdlResult)) {
                da.a_2.a.e("PDL-EDI failure in notifyPdl(): '%s'. Reinitializing.", notifyPdlResult);

                c_2[] eventProps = new c_2[]{
                        new c_2<>("error_message", notifyPdlResult)
                };

                analyticsProxy.logEventWithParams("ce_pdl_edi_notify_pdl_catastrophic_fail", eventProps);

                // The stored state is reset and mode dropped to NEVER before initialize().
                // Otherwise the early return in initialize() would skip setup.
                preferenceRepository.resetPdlState();

                // Force a complete reinitialization on the next initialize call.
                if (mode == PdlMode.PDL_EDI_MODE) {
                    mode = PdlMode.NEVER;
                }

                // If reinitialization throws, the cleanup below is not reached.
                initialize();
            }

            // PdlCleanupTask is passed to d5.a_2.E after every notify in PDL-EDI mode, whether or
            // not recovery ran.
            d5.a_2.E(appCoroutineScope.scope, null, new PdlCleanupTask(this, null), 3);
        }
    }
}
