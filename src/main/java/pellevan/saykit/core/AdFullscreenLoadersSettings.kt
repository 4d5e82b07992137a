/*
 * Holds the optional queue states, queue fetchers and payload strings, kept separately for
 * interstitial and rewarded ads.
 */
package pellevan.saykit.core

data class AdFullscreenLoadersSettings(
    val interstitialQueue: MutableList<AdQueueState?>?,
    val rewardedQueue: MutableList<AdQueueState?>?,
    val interstitialFetcher: AdFullscreenQueueFetcher?,
    val rewardedFetcher: AdFullscreenQueueFetcher?,
    val interstitialPayload: String?,
    val rewardedPayload: String?,
)
