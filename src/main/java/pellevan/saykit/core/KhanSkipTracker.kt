/*
 * Spends stored skips with a cooldown: when no cooldown runs, one skip is taken from the saved
 * amount, the cooldown restarts and the ads get onSkip; within a cooldown it returns true without
 * spending.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.launch

class KhanSkipTracker(private val source: AppContainer) : SkipTracker, SkipConsumer by source {
    @JvmField val skipAmountPref = SkipAmountPrefs(source.preferences, "khan_skip_amount")
    private var amount by skipAmountPref
    @set:JvmName("setSkipDuration") var skipDuration: Duration = Duration.ZERO
    @set:JvmName("setCooldownEnd") var cooldownEnd: Duration? = null

    fun tryConsumeSkip(): Boolean {
        val now = source.getCurrentDuration().value
        val end = cooldownEnd
        // A new skip is only spent once the previous cooldown has run out.
        if (end == null || now >= end) {
            if (amount <= 0) return false
            amount--
            cooldownEnd = if (amount > 0) now + skipDuration else null
            val ads = source.khanAds()
            ads.container.scope().launch { ads.onSkip(2, 0, "", false) }
        }

        // Example: amount 2, skipDuration 30s, now 100s leaves amount 1 and cooldownEnd 130s, so
        // 30 seconds are tracked; the last skip clears cooldownEnd and tracks 0.
        val remaining = cooldownEnd?.let { it - now } ?: Duration.ZERO
        source.analytics().track(
            "ads_skip_khan",
            count = amount.toLong(),
            seconds = remaining.inWholeSeconds,
        )
        return true
    }
}
