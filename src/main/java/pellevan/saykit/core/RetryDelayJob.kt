package pellevan.saykit.core

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal class RetryDelayJob(
    private val immediate: Boolean,
    private val owner: RetryScheduler,
) {
    suspend fun execute() {
        if (immediate) {
            owner.adSpec.awaitReady()
        } else {
            // Grows with the back-off level, clamped to 2..10 seconds
            val delaySeconds = ((owner.backoffLevel - 1) * 0.5 / 2.0).coerceIn(2.0, 10.0)
            // Works out to (level - 1) * 0.25 seconds: level 9 or below gives 2s, level 21 gives
            // 5s, level 41 and up gives 10s.
            delay(delaySeconds.seconds)
        }
        // Cleared on both paths, whether or not an interstitial follows.
        owner.retryJob = null
        if (!owner.started) {
            val coordinator = owner.adSpec.coordinator
            val active = coordinator.countReadySlots()
            // In Count mode the cap is the fetch capacity; any other mode allows one active token.
            val maxActive = coordinator.fetchSettings.mode.let { if (it == LoadLimitMode.Count) coordinator.fetchSettings.capacity else 1 }
            if (active < maxActive) {
                owner.load()
            }
        } else {
            owner.load()
        }
    }
}
