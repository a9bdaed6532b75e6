package logging

import timber.log.Timber

/**
 * The app's logging facade over Timber. Callers reach it under several names (`instance`, `log`,
 * `logger`, `appLogger`, `Companion`, `INSTANCE`) and call forms; all of them are this one object.
 */
object Logger {
    @JvmField val instance: Logger = this
    @JvmField val log: Logger = this
    @JvmField val logger: Logger = this
    @JvmField val appLogger: Logger = this
    @JvmField val Companion: Logger = this
    @JvmField val tree: Tree = Tree()
    @JvmField val TREE: Tree = tree

    @JvmStatic fun log(message: String, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun info(message: String, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun logDebug(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun debugFormat(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun logFormatted(message: String, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun d(message: String, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun verbose(message: String, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun v(message: String, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun warn(t: Throwable, message: String, vararg args: Any?) = Timber.w(t, message, *args)
    @JvmStatic fun error(message: String, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun error(t: Throwable, message: String, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun error(t: Throwable) = Timber.e(t)
    @JvmStatic fun e(t: Throwable, message: String, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun report(t: Throwable) = Timber.e(t)

    /** The form some callers hold as `Logger.Tree`. */
    class Tree {
        fun info(message: String, vararg args: Any?) = Timber.i(message, *args)
        fun w(message: String, vararg args: Any?) = Timber.w(message, *args)
        fun error(message: String, vararg args: Any?) = Timber.e(message, *args)
    }
}
