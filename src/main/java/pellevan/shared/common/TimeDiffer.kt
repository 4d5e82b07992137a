package pellevan.shared.common

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/** Measures the time passed since an earlier reading of [CurrentDuration]. */
class TimeDiffer(private val currentDuration: CurrentDuration) {
    /** Returns the time elapsed since [since], a value previously read from the same [CurrentDuration]. */
    fun getDiff(since: Duration): Duration = currentDuration.value - since
}
