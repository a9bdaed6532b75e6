package headers

/**
 * Characters OkHttp refuses in a header value: everything but tab and printable ASCII.
 */
object HeaderPatterns {
    @JvmField
    val disallowedCharacters = Regex("[^\\t\\u0020-\\u007e]")
}
