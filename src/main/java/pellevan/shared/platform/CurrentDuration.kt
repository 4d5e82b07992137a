package pellevan.shared.platform

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds

/** Monotonic clock: [value] is the time elapsed since the clock was started. */
interface CurrentDuration {
    val value: Duration
}

/** [CurrentDuration] that starts at zero when created and counts [SystemClock.elapsedRealtimeNanos], including deep sleep. */
class AndroidCurrentDuration : CurrentDuration {
    private val startNanos = SystemClock.elapsedRealtimeNanos()

    override val value: Duration
        get() = (SystemClock.elapsedRealtimeNanos() - startNanos).nanoseconds
}
