/*
 * Runs named one-shot timers: each key maps to a coroutine job that waits its duration and then
 * emits the key on events. applyUpdate reconciles the running timers with an update's map. It
 * stops keys that are missing or have a null or non-positive duration, and it restarts only keys
 * whose duration changed.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class LiveUpdateTimers(
    private val provider: AppContainer,
) :
    TimerProvider,
    LiveUpdateApi by provider {
    val events = MutableSharedFlow<String>()
    private val timers = mutableMapOf<String, Job>()
    private val durations = mutableMapOf<String, Duration>()

    fun start(key: String, duration: Duration) {
        logger.debug("[LiveUpdates][Timer][start] $key duration=$duration")
        // Assigning the entry does not cancel an earlier job for the key, so applyUpdate calls
        // stop before start.
        timers[key] = scope.launch {
            delay(duration)
            events.emit(key)
        }
    }

    fun stop(key: String) {
        logger.debug("[LiveUpdates][Timer][stop] $key")
        timers.remove(key)?.cancel()
    }

    fun applyUpdate(update: LiveUpdateData) {
        // Remove timers that are no longer defined.
        timers.keys.toList().forEach { key ->
            if (!update.values.containsKey(key)) {
                durations.remove(key)
                stop(key)
            }
        }

        // Start, restart, or stop defined timers.
        for ((key, duration) in update.values) {
            if (duration == null || duration <= Duration.ZERO) {
                durations.remove(key)
                stop(key)
                continue
            }
            // An unchanged duration keeps the countdown already running; for example, 30s followed
            // by 30s again does not restart it.
            if (duration == durations[key]) continue
            durations[key] = duration
            stop(key)
            start(key, duration)
        }
    }
}
