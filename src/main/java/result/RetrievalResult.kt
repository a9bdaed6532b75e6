package result

/**
 * The outcome of a backend retrieval: the value on success, or the outcome (usually a
 * RequestResult or AccountStatus) that stood in its way. The failure type comes first.
 */
sealed class RetrievalResult<out E, out T> {
    data class RetrievalSuccess<out T>(val value: T) : RetrievalResult<Nothing, T>()

    data class RequestOutcome<out E>(val value: E) : RetrievalResult<E, Nothing>()

    fun getOrNull(): T? = (this as? RetrievalSuccess)?.value

    /** Runs the action with the value on success; returns this result either way, for chaining. */
    fun onSuccess(action: (T) -> Any?): RetrievalResult<E, T> {
        if (this is RetrievalSuccess) action(value)
        return this
    }

    /** Runs the action with the outcome on failure; returns this result either way. */
    fun onFailure(action: (E) -> Any?): RetrievalResult<E, T> {
        if (this is RequestOutcome) action(value)
        return this
    }

    /** The failure mapped by [ifFailure], or the value mapped by [ifSuccess]. */
    inline fun <R> fold(ifFailure: (E) -> R, ifSuccess: (T) -> R): R = when (this) {
        is RetrievalSuccess -> ifSuccess(value)
        is RequestOutcome -> ifFailure(value)
    }
}
