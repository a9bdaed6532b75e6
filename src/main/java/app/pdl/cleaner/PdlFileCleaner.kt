package app.pdl.cleaner

import app.coroutine.AppCoroutineScopeProvider
import app.coroutine.IoCoroutineDispatcherProvider
import app.io.files.FileOperations
import app.pdl.PdlManager
import app.pdl.edi.FileCleanerDependencies
import app.pdl.edi.createPdlTransactionDir
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import javax.inject.Inject

/**
 * Hands a file to PDL: writes it into a new pdl/<timestamp> transaction directory under the
 * PDL-EDI root, then notifies PDL, which also cleans up old transactions.
 */
class PdlFileCleaner @Inject constructor(
    private val fileCleanerDependencies: FileCleanerDependencies,
    private val appCoroutineScopeProvider: AppCoroutineScopeProvider,
    private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider,
    private val pdlManager: PdlManager,
    private val fileIOProxy: FileOperations,
) {
    /** Returns at once; the file is written on the IO dispatcher. */
    fun writeFile(fileName: String, content: String) {
        appCoroutineScopeProvider.scope.launch(ioCoroutineDispatcherProvider.dispatcher) {
            try {
                val transactionDir = createPdlTransactionDir(fileCleanerDependencies)
                fileIOProxy.writeText(File(transactionDir, fileName), content)
                Timber.i("PDL-EDI: Wrote %s to %s", fileName, transactionDir.name)
                pdlManager.notifyAndRecover()
            } catch (e: Exception) {
                Timber.e(e, "Could not hand %s to PDL", fileName)
            }
        }
    }
}
