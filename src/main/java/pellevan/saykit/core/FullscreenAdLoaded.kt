/*
 * Load event whose name is int_load for interstitials and rew_load otherwise.
 */
package pellevan.saykit.core

data class FullscreenAdLoaded(
    val type: AdType,
    val adInfo: AdInfo,
    val isReload: Boolean,
    val sessionEventCount: Int,
) : FullscreenEvent(if (type == AdType.Interstitial) "int_load" else "rew_load")
