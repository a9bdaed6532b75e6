package androidx.room

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@Suppress("unused")
suspend fun RoomDatabase.createTransactionContext(): CoroutineContext {
    // Use a Job that is not part of the parent coroutineContext to avoid cancellation of the
    // transaction when the parent is cancelled. This job survives the rollback or the commit
    // of the transaction and is cancelled immediately after.
    val controllingJob = Job()
    // make sure to tie its life to the parent as well.
    coroutineContext[Job]?.invokeOnCompletion { controllingJob.cancel() }
    val executor = transactionExecutor
    // Take a thread of the transaction executor and use its event loop as the dispatcher;
    // the thread stays taken until the controlling job ends.
    val dispatcher = suspendCancellableCoroutine<ContinuationInterceptor> { continuation ->
        continuation.invokeOnCancellation { controllingJob.cancel() }
        try {
            executor.execute {
                runBlocking {
                    // Hands the caller this runBlocking loop's dispatcher, then blocks the
                    // executor thread on join, so work resumed in the transaction context runs on
                    // this one thread until controllingJob is cancelled.
                    continuation.resume(coroutineContext[ContinuationInterceptor]!!)
                    controllingJob.join()
                }
            }
        } catch (ex: RejectedExecutionException) {
            // A rejected task holds no thread, so the waiting caller fails with
            // IllegalStateException wrapping the rejection.
            continuation.cancel(
                IllegalStateException(
                    "Unable to acquire a thread to perform the database transaction.", ex
                )
            )
        }
    }
    val transactionElement = TransactionElement(controllingJob, dispatcher)
    // The thread-local id comes from the controlling job's identity hash, so every call sharing
    // this transaction sees the same value.
    val threadLocalElement =
        suspendingTransactionId.asContextElement(System.identityHashCode(controllingJob))

    return dispatcher + transactionElement + threadLocalElement
}

/**
 * Executes the specified [block] in a database transaction. The transaction will be marked as
 * successful unless an exception is thrown in the suspending [block] or the coroutine is cancelled.
 *
 * Transactions can be nested.
 */
suspend fun <R> RoomDatabase.withTransaction(block: suspend () -> R): R {
    // A nested call reuses the outer dispatcher and stays on the same thread. Only the outermost
    // call creates a new context.
    val transactionContext =
        coroutineContext[TransactionElement]?.transactionDispatcher
            ?: createTransactionContext()
    return withContext(transactionContext) {
        val transactionElement = coroutineContext[TransactionElement]!!
        transactionElement.referenceCount.incrementAndGet()
        try {
            beginTransaction()
            try {
                val result = block()
                setTransactionSuccessful()
                result
            } finally {
                endTransaction()
            }
        } finally {
            // Each nested call adds one to the count. The outermost call brings it to zero and
            // releases the held thread. A negative count means releases outran acquisitions.
            val refCount = transactionElement.referenceCount.decrementAndGet()
            if (refCount < 0) {
                throw IllegalStateException(
                    "Transaction was never started or was already released."
                )
            } else if (refCount == 0) {
                transactionElement.transactionThreadControlJob.cancel()
            }
        }
    }
}
