/*
 * Continuation that calls a raw suspend block with the stored receiver and itself on the first
 * resume, then returns the block's result on the second, carrying the given context; the
 * suppressions allow the internal ContinuationImpl base.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendReceiverWithContext(
	completion: Continuation<Any?>,
	context: CoroutineContext,
	private val block: (Any?, Continuation<Any?>) -> Any?,
	private val receiver: Any?,
): ContinuationImpl(completion, context) {
	
	private var label = 0
	
	override fun invokeSuspend(result: Result<Any?>): Any? {
		when (label) {
			0 -> {
				label++
				result.getOrThrow()
				// An immediate value completes here, while COROUTINE_SUSPENDED waits for the
				// second resume.
				return block(/*p1 =*/ receiver, /*completion =*/ this)
			}
			1 -> {
				label++
				return result.getOrThrow()
			}
			else -> throw IllegalStateException("This coroutine had already completed")
		}
	}
	
}
