package kotlinx.coroutines

import kotlinx.coroutines.internal.ArrayQueue

/**
 * Dispatcher with an event loop inside that can be asked to process the next event
 * from its queue of unconfined tasks.
 */
internal abstract class EventLoop : CoroutineDispatcher() {
    /**
     * Processes the next unconfined event.
     *
     * @return `0` if an event was processed, [Long.MAX_VALUE] if the queue was empty.
     */
    open fun processNextEvent(): Long {
        // Long.MAX_VALUE tells the caller there is nothing to process right now.
        if (!processUnconfinedEvent()) return Long.MAX_VALUE
        return 0L
    }

    /**
     * Unconfined tasks in queue.
     */
    private var taskQueue: ArrayQueue<DispatchedTask<*>>? = null

    /** Use count; unconfined uses are counted in the upper 32 bits. */
    private var useCount = 0L

    /** Set once a confined use was counted; the loop then shuts down when [useCount] drops to zero. */
    private var shuttingDown = false

    /**
     * Runs the first queued unconfined task.
     *
     * @return `true` if a task was run, `false` if the queue is empty.
     */
    fun processUnconfinedEvent(): Boolean {
        val queue = taskQueue ?: return false
        val task = queue.removeFirstOrNull() ?: return false
        task.run()
        return true
    }

    fun enqueue(task: DispatchedTask<*>) {
        // The queue is created on the first enqueue. Until then, processUnconfinedEvent returns
        // false.
        val existing = taskQueue
        val queue = if (existing == null) {
            val created = ArrayQueue<DispatchedTask<*>>()
            taskQueue = created
            created
        } else {
            existing
        }
        queue.addLast(task)
    }

    fun incrementUseCount(unconfined: Boolean) {
        // An unconfined use adds 1 shl 32, so confined uses stay in the low 32 bits. One
        // unconfined use plus two confined uses gives 4294967298.
        useCount += if (unconfined) unconfinedBase else 1L
        // Once any confined use is counted, the flag stays set and a later drop to zero shuts the
        // loop down.
        if (!unconfined) shuttingDown = true
    }

    fun decrementUseCount(unconfined: Boolean) {
        useCount -= if (unconfined) unconfinedBase else 1L
        // While any use remains, nothing happens. Reaching zero with only unconfined uses ever
        // counted does not shut down.
        if (useCount > 0) return
        if (shuttingDown) shutdown()
    }

    open fun shutdown() {}

    private val unconfinedBase get() = 1L shl 32
}
