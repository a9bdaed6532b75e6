package logging

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** The launched body of one file-log write: runs the write on the IO dispatcher. */
class FileLogWriteBlock(
    private val helper: FileLoggingHelper,
    private val write: FileLogWriteContinuation,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(helper.ioDispatcherProvider.dispatcher) {
            @Suppress("UNCHECKED_CAST")
            (write as suspend () -> Any?).invoke()
        }
    }
}
