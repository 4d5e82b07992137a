package pellevan.saykit.core

/** The program's log lines, "[tag][method] message", written to a [Logger]. */
object DebugLog {
    @JvmStatic
    fun log(logger: Logger, tag: String, method: String, message: String?) {
        logger.debug(formatLogMessage(tag, method, message))
    }
}

fun formatLogMessage(tag: String, method: String, message: String?): String =
    if (message == null) "[$tag][$method]" else "[$tag][$method] $message"

/** A log line; with a [throwable] it is logged as an error. */
fun Logger.log(tag: String, method: String, message: String? = null, throwable: Throwable? = null) {
    if (throwable == null) DebugLog.log(this, tag, method, message) else error(formatLogMessage(tag, method, message), throwable)
}

/** Writes "[tag][method] message" and the throwable as an error. */
fun Logger.logError(tag: String, method: String, message: String? = null, throwable: Throwable? = null) {
    error(formatLogMessage(tag, method, message), throwable)
}
