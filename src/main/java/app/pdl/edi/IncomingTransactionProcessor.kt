/*
 * Scans the "client" folder under app storage for transaction directories that contain rr.dat and
 * for which hasDoneFile and hasProcessingFile are both false. For each such directory holding
 * ht.dat, it creates a pr.dat marker and then enqueues an HttpRequestMakerWorker with the file's
 * absolute path and an enqueue timestamp. A worker is enqueued only if this call's createNewFile
 * succeeded. createNewFile returns false when pr.dat already exists. After the scan, the cleaner
 * dependency is invoked with false.
 */
package app.pdl.edi

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf
import app.coroutine.IoCoroutineDispatcherProvider
import app.httprequest.RequestDependencies
import clock.currentTimestamp
import com.obridex.androidservice.pdl.edi.httpRequest.HttpRequestMakerWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class IncomingTransactionProcessor @Inject constructor(
    private val context: Context,
    private val ioDispatcherProvider: IoCoroutineDispatcherProvider,
    private val completedTransactionCleaner: CleanerDependencies,
    private val httpRequestWorkerStarter: RequestDependencies,
) {
    suspend fun processIncoming() {
        withContext(Dispatchers.IO) {
            val pdlDir = File(getAppStorageDir(context), "client")
            // listFiles returns null when the folder is missing or unreadable, and orEmpty turns
            // that into an empty scan instead of an exception.
            pdlDir.listFiles()?.toList().orEmpty()
                .filter { transactionDir ->
                    transactionDir.isDirectory &&
                        transactionDir.exists() &&
                        File(transactionDir, "rr.dat").exists() &&
                        !hasDoneFile(transactionDir) &&
                        !hasProcessingFile(transactionDir)
                }.forEach { transactionDir ->
                    transactionDir.list()?.toList().orEmpty()
                        .filter { filePath ->
                            incomingFileNames.contains(filePath)
                        }.forEach { filePath ->
                            val jsonFile = File(transactionDir, filePath)
                            // Only names in incomingFileNames pass the filter, so with the current
                            // list only the ht.dat branch runs; the else branch only logs a listed
                            // name that has no branch of its own.
                            when {
                                jsonFile.exists() && jsonFile.name == "ht.dat" -> {
                                    Timber.i("PDL-EDI: Enqueuing HTTP Request %s", jsonFile.parent)

                                    // Mark the transaction as processing before its worker is enqueued
                                    val processingFileCreated = if (jsonFile.exists()) {
                                        // IOException or SecurityException from createNewFile is
                                        // caught and counted as not created, so no worker is
                                        // enqueued for that directory.
                                        try {
                                            val parentFile = jsonFile.parentFile
                                            if (parentFile != null) {
                                                // The earlier directory filter already checked this,
                                                // but the directory may have changed since then, so
                                                // it is checked again just before the marker is
                                                // written.
                                                if (!hasProcessingFile(parentFile)) {
                                                    File(parentFile, "pr.dat").createNewFile()
                                                } else {
                                                    Timber.w("Attempted to create processing file, already exists")
                                                    false
                                                }
                                            } else {
                                                false
                                            }
                                        } catch (e: Exception) {
                                            Timber.e(e, "Could not create 'processing' file for input jsonFile: '%s'", jsonFile)
                                            false
                                        }
                                    } else {
                                        false
                                    }

                                    // The marker and the enqueue go together: a directory without
                                    // a new pr.dat gets no worker and is only logged.
                                    if (processingFileCreated) {
                                        Timber.i("Calling HttpRequestMakerWorkerStarter.enqueueWorker(), jsonFilePath='%s'", jsonFile)
                                        val absolutePath = jsonFile.absolutePath
                                        val timestamp = currentTimestamp(httpRequestWorkerStarter.preferenceRepository)
                                        // The enqueue time is local wall-clock millis, e.g.
                                        // instantMillis 1000 plus offsetMillis 3600000 gives
                                        // 3601000.
                                        val workerInput = workDataOf(
                                            "HTTP_REQUEST_JSON_FILE_PATH" to absolutePath,
                                            "HTTP_REQUEST_ENQUEUE_TIME_MILLIS" to timestamp.instantMillis + timestamp.offsetMillis,
                                        )
                                        // The worker runs only with a connected network; on retry
                                        // WorkManager backs off exponentially from 30 seconds.
                                        val constraints = Constraints.Builder()
                                            .setRequiredNetworkType(NetworkType.CONNECTED)
                                            .build()
                                        val workRequest = OneTimeWorkRequest.Builder(HttpRequestMakerWorker::class.java)
                                            .setConstraints(constraints)
                                            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                                            .setInputData(workerInput)
                                            .build()
                                        // The request has no unique name, so duplicate work for
                                        // one file is avoided only through the pr.dat check above.
                                        httpRequestWorkerStarter.workManager.enqueue(workRequest)
                                    } else {
                                        Timber.e("Could not enqueue HttpRequestMakerWorker for %s, invalid path", jsonFile)
                                    }
                                }

                                else -> {
                                    Timber.w("PDL-EDI: Unknown incoming JSON file: %s", jsonFile.name)
                                }
                            }
                        }
                }
        }
        // Runs after every scan, even when nothing was enqueued, and outside the IO context, so on
        // the caller's dispatcher.
        completedTransactionCleaner.invoke(false)
    }

    companion object {
        val incomingFileNames = listOf("ht.dat")
    }
}
