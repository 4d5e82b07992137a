package pellevan.saykit.core

/** The program's debug lines, "[tag][method] message", written to a Logger. */
object DebugLog {
    @JvmStatic
    fun log(logger: Logger, tag: String, method: String, message: String?) {
        logger.debug(if (message == null) "[$tag][$method]" else "[$tag][$method] $message")
    }
}

/** Writes "[tag][method] message" and the throwable as an error. */
fun Logger.logError(tag: String, method: String, message: String? = null, throwable: Throwable? = null) {
    error(if (message == null) "[$tag][$method]" else "[$tag][$method] $message", throwable)
}
