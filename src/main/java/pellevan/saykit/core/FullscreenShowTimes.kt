/*
 * Tracks the elapsed duration and session event count of the last interstitial and rewarded show.
 * Each value is kept both in memory and in shared preferences. recordShow writes both copies.
 * getShowTime reads only memory, so it returns null until this instance records a show.
 * getShowLevel reads memory for Session scope and preferences for Persistent scope. stats and
 * currentDuration come from the container through ShowTimeSource delegation.
 */
package pellevan.saykit.core

import kotlin.time.Duration

class FullscreenShowTimes(
    container: AppContainer,
) : ShowTimeStore, ShowTimeSource by container {
    private var interShowTime: Duration? = null
    private var rewShowTime: Duration? = null
    private var interShowLevel: Int? = null
    private var rewShowLevel: Int? = null

    private val interShowTimeStore = DurationPrefs(container.sharedPreferences, "inter_show_time")
    private val rewShowTimeStore = DurationPrefs(container.sharedPreferences, "rew_show_time")
    private val interShowLevelStore = IntPrefs(container.sharedPreferences, "inter_show_level")
    private val rewShowLevelStore = IntPrefs(container.sharedPreferences, "rew_show_level")

    /**
     * recordShow(Interstitial, Rewarded) updates the rewarded slot. recordShow(Rewarded,
     * Interstitial) stays rewarded.
     */
    fun recordShow(adType: AdType, replacedType: AdType?) {
        // An interstitial shown in a rewarded ad's place is recorded in the rewarded slot.
        val currentAdType = if (adType == AdType.Interstitial && replacedType == AdType.Rewarded) replacedType else adType
        // The count is read once, so the memory and preference copies get the same value.
        val currentSessionEventCount = stats.sessionEventCount
        currentDuration.value.let {
            when (currentAdType) {
                AdType.Interstitial -> {
                    interShowTime = it
                    interShowLevel = currentSessionEventCount
                    interShowTimeStore.value = it
                    interShowLevelStore.value = currentSessionEventCount
                }
                AdType.Rewarded -> {
                    rewShowTime = it
                    rewShowLevel = currentSessionEventCount
                    rewShowTimeStore.value = it
                    rewShowLevelStore.value = currentSessionEventCount
                }
            }
        }
    }

    fun getShowTime(adType: AdType): Duration? {
        // Any type other than Interstitial reads the rewarded time.
        return if (adType == AdType.Interstitial) interShowTime else rewShowTime
    }

    fun getShowLevel(adType: AdType, scope: ShowScope): Int? {
        return when (scope) {
            ShowScope.Session -> when (adType) {
                AdType.Interstitial -> interShowLevel
                AdType.Rewarded -> rewShowLevel
            }
            ShowScope.Persistent -> when (adType) {
                // Persistent scope also sees values written earlier through the same shared
                // preferences, before any show in this instance.
                AdType.Interstitial -> interShowLevelStore.value
                AdType.Rewarded -> rewShowLevelStore.value
            }
        }
    }

}
