/*
 * Filters analytics events, queues them, and drains the queue in one coroutine that sends them
 * batch by batch. Every public entry ends in the private send, which forwards named events to the
 * engine, applies the gate by level, stamps the event and enqueues it.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Sends the program's analytics events: each event the gate allows (EventsTracker.isEventAllowed)
 * is queued; the queue goes to the server in batches, each holding what had queued up meanwhile.
 * The events EventConstants names also go to the host engine (SdkSingletons.eventSender).
 */
class AnalyticsTracker(private val services: AnalyticsServices, private val gate: EventsTracker, scope: CoroutineScope) : Analytics {
    /**
     * Unbounded, so trySend below does not fail for lack of room and tracking never waits on the
     * network.
     */
    private val queue = Channel<AnalyticsEvent>(Channel.UNLIMITED)

    init {
        scope.launch {
            // Suspends until an event arrives, then takes every event already queued without
            // waiting; for example, if three events queue while a send is in progress, the next
            // batch holds those three.
            for (first in queue) {
                val events = mutableListOf(first)
                // tryReceive gives null once the queue is empty, and the elvis then breaks the
                // loop.
                while (true) events += queue.tryReceive().getOrNull() ?: break
                services.batchBuilder().build(events)?.let { services.batchSender().send(it) }
            }
        }
    }

    /**
     * The system flag picks the gate level: System for system events, Verbose for all others.
     */
    fun track(
        type: String, subtype: String?, system: Boolean, details: String?, message: String?, requestId: String?,
        value: Long, value2: Long, value3: Long, param1: String?, param2: String?, param3: String?,
    ) = send(if (system) LogLevel.System else LogLevel.Verbose, type, value, value2, value3, param1, param2, param3, subtype, details, message, requestId, system)

    override fun track(type: String, value: Int, value2: Int, value3: Int, details: String?, message: String?) =
        track(type, null, false, details, message, null, value.toLong(), value2.toLong(), value3.toLong(), null, null, null)

    /**
     * Uses Debug level, and extra travels as the event's details.
     */
    override fun log(type: String, extra: String?) =
        send(LogLevel.Debug, type, 0, 0, 0, null, null, null, null, extra, null, null, false)

    override fun logError(message: String, throwable: Throwable) {
        services.logger().error(message, throwable)
        trackException(message, throwable)
    }

    /**
     * Goes through the interface track, so the event is non-system, at Verbose level, with all
     * values 0.
     */
    override fun trackException(message: String, throwable: Throwable) =
        track("sk_exception", details = message, message = throwable.message)

    private fun send(
        level: LogLevel, type: String, value: Long, value2: Long, value3: Long, param1: String?, param2: String?, param3: String?,
        subtype: String?, details: String?, message: String?, requestId: String?, system: Boolean,
    ) {
        // Engine forwarding runs before the gate, so matching events reach the engine even when
        // the gate drops them; a null details is sent as an empty string.
        if (EventConstants.EVENT_NAMES.contains(type) || EventConstants.PREFIXES.any { type.startsWith(it) }) {
            SdkSingletons.eventSender?.handleAdEvent(type, details.orEmpty())
        }
        if (!gate.isEventAllowed(type, level)) return
        queue.trySend(services.eventFactory().create(type, value, value2, value3, param1, param2, param3, subtype, details, message, requestId, system))
    }
}
