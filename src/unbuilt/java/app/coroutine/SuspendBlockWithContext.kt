/*
 * Continuation that calls a raw suspend block with itself as the continuation on the first resume
 * and returns the block's result on the second, carrying the given context; the suppressions allow
 * the internal ContinuationImpl base.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendBlockWithContext(
	completion: Continuation<Any?>,
	context: CoroutineContext,
	private val block: (Continuation<Any?>) -> Any?
): ContinuationImpl(completion, context) {
	
	private var label = 0
	
	override fun invokeSuspend(result: Result<Any?>): Any? {
		when (label) {
			0 -> {
				label++
				result.getOrThrow()
				// A non-suspended return completes at once; COROUTINE_SUSPENDED defers to the
				// second resume.
				return block(this)
			}
			1 -> {
				label++
				return result.getOrThrow()
			}
			else -> throw IllegalStateException("This coroutine had already completed")
		}
	}
	
}
