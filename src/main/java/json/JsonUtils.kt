package json

/**
 * Reading the maps Gson makes of the backend's JSON bodies.
 */
object JsonUtils {

    /** The value under [key] when it is itself a JSON object, else null. */
    @JvmStatic
    fun getMap(key: String, map: Map<*, *>): Map<*, *>? = map[key] as? Map<*, *>

    /** The value under [key] when it is a JSON string, else null. */
    @JvmStatic
    fun getString(map: Map<*, *>, key: String): String? = map[key] as? String
}
