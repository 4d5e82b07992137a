package pellevan.saykit.core

/** The program's analytics: each call sends one event (AnalyticsTracker). */
interface Analytics {
    fun track(type: String, value: Int = 0, value2: Int = 0, value3: Int = 0, details: String? = null, message: String? = null)

    /** A debug-level event. */
    fun log(type: String, extra: String? = null)

    /** Logs the error and sends it as "sk_exception". */
    fun logError(message: String, throwable: Throwable)

    /** Sends a caught exception as "sk_exception". */
    fun trackException(message: String, throwable: Throwable)
}
