@file:JvmName("TransactionMarkers")

package app.pdl.edi

import java.io.File

/** dd.dat: HttpRequestMakerWorker has finished the transaction. */
fun hasDoneFile(transactionDir: File): Boolean = File(transactionDir, "dd.dat").exists()

/** pr.dat: a worker has been enqueued for the transaction. */
fun hasProcessingFile(transactionDir: File): Boolean = File(transactionDir, "pr.dat").exists()
