@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

// Runs the block with its receiver on the first resume and hands its result through on the second.
internal class SuspendReceiverContinuation(
	private val block: (Any?, Continuation<Any?>) -> Any?,
	private val receiver: Any?,
	completion: Continuation<Any?>,
): RestrictedContinuationImpl(completion) {
	
	/**
	 * 0 before the block runs, 1 while waiting for its result, 2 once done; any further resume
	 * throws.
	 */
	private var label = 0
	
	override fun invokeSuspend(result: Result<Any?>): Any? {
		when (label) {
			0 -> {
				label++
				result.getOrThrow()
				// This continuation is passed last, so a suspended block later resumes this object
				// at label 1 with its result.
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
