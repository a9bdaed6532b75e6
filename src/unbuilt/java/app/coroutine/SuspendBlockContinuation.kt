@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

// Runs the block on the first resume and hands its result through on the second.
internal class SuspendBlockContinuation(
	private val block: (Continuation<Any?>) -> Any?,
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
				// If the block returns COROUTINE_SUSPENDED, its later result resumes this object
				// and lands in label 1.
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
