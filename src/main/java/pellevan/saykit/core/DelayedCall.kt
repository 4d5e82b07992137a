/*
 * Suspends for a fixed duration, then runs the stored action once per invocation.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.delay

internal class DelayedCall(
    private val duration: Duration,
    private val action: () -> Unit,
) {
    suspend operator fun invoke() {
        delay(duration)
        action.invoke()
    }
}
