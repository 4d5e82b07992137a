/*
 * Records server response bodies by id under a mutex, and launches in the given scope a
 * SendEventCoroutine that sends one of them as a debug event.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Server responses kept for the debug upload: [send] sends one as a "debug_8" event (SendEventCoroutine). */
class DebugResponseTracker(@JvmField val di: AnalyticsServices, private val scope: CoroutineScope) {
    class Response(val body: ByteArray?)

    val mutex = Mutex()
    val responses = mutableMapOf<String, Response>()

    /**
     * A repeated id replaces its earlier body.
     */
    suspend fun record(responseId: String, body: ByteArray?) = mutex.withLock { responses[responseId] = Response(body) }

    /**
     * Returns the launched Job at once; the send runs in the tracker's scope, not the caller's.
     */
    fun send(responseId: String, timeout: Duration?, sequence: Int?, sessionId: String?) =
        scope.launch { SendEventCoroutine(this@DebugResponseTracker, responseId, timeout, sequence, sessionId).run() }
}
