@file:JvmName("CompletedTransactionCleaner")

package app.pdl.edi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Runs [TransactionCleanupCoroutine] on the IO dispatcher. With [deleteOldTransactions] set, the
 * five newest candidates in each folder are kept.
 */
suspend operator fun CleanerDependencies.invoke(deleteOldTransactions: Boolean) {
    @Suppress("UNCHECKED_CAST")
    val cleanup = TransactionCleanupCoroutine(this, deleteOldTransactions, null) as suspend CoroutineScope.() -> Unit
    withContext(dispatcherProvider.dispatcher, cleanup)
}
