package result

/**
 * The outcome of a backend retrieval: the value on success, or the outcome (usually a
 * RequestResult or AccountStatus) that stood in its way. The failure type comes first.
 */
sealed class RetrievalResult<out E, out T> {
    data class RetrievalSuccess<out T>(val value: T) : RetrievalResult<Nothing, T>()

    data class RequestOutcome<out E>(val value: E) : RetrievalResult<E, Nothing>()

    fun getOrNull(): T? = (this as? RetrievalSuccess)?.value

    /** The failure mapped by [ifFailure], or the value mapped by [ifSuccess]. */
    inline fun <R> fold(ifFailure: (E) -> R, ifSuccess: (T) -> R): R = when (this) {
        is RetrievalSuccess -> ifSuccess(value)
        is RequestOutcome -> ifFailure(value)
    }
}
