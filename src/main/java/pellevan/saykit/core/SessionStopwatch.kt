package pellevan.saykit.core

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/** Play time: the time since the program started, on the program's clock. */
class SessionStopwatch(private val currentDuration: CurrentDuration) : PlayTime {
    private val startedAt = currentDuration.value

    @get:JvmName("getElapsed")
    val elapsed: Duration
        get() = currentDuration.value - startedAt
}
