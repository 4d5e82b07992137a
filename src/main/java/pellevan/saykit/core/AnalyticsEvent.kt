/*
 * Defines the event record that a batch serializes, and the factory that stamps each new event
 * with the current time.
 */
package pellevan.saykit.core

/** One analytics event as a batch carries it; [system] events pass the gate at level System. */
class AnalyticsEvent(
    val type: String,
    val time: Long,
    val value: Long,
    val value2: Long,
    val value3: Long,
    val param1: String?,
    val param2: String?,
    val param3: String?,
    val subtype: String?,
    val details: String?,
    val message: String?,
    val requestId: String?,
    val system: Boolean,
)

/**
 * The time is taken when the event is created, which AnalyticsTracker does before queueing, so it
 * records when the event was tracked rather than when its batch was sent.
 */
class EventFactory(private val serverTime: ServerTime) {
    fun create(
        type: String, value: Long, value2: Long, value3: Long, param1: String?, param2: String?, param3: String?,
        subtype: String?, details: String?, message: String?, requestId: String?, system: Boolean,
    ) = AnalyticsEvent(type, serverTime.millis, value, value2, value3, param1, param2, param3, subtype, details, message, requestId, system)
}
