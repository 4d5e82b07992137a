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

/** What EventsTracker reads from the container. */
interface AnalyticsDelegate {
    val analyticsConfig: AnalyticsConfig
    val logger: Logger
    val configProvider: ConfigProvider
    val serverTime: ServerTime
    val runtimeConfig: RuntimeConfig
}

/** Where the analytics batches go. */
class AnalyticsConfig {
    val url = "https://api.backend.example/events"
}

/** The clock of the events' times, in milliseconds. */
class ServerTime {
    val millis: Long
        get() = System.currentTimeMillis()
}
