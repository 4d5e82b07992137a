/*
 * Handles rewarded-ad events for the fullscreen manager. An impression is recorded and reported,
 * and an earned reward sets a flag. A close reports and records the event, passes the flag to the
 * pending callback, clears the callback, resets state, stamps the close time and loads the next
 * interstitial.
 */
package pellevan.saykit.core

internal class RewardedAdEventHandler(private val host: AdManagerFullscreen) {

    suspend fun handleEvent(event: AdEvent) {
        when (event) {
            is ImpressionEvent -> {
                host.services.adShowTracker.recordShow(AdType.Rewarded, null)
                host.services.fullscreenAdListener.onShown(AdType.Rewarded, event.info)
            }
            is RewardEarnedEvent -> {
                host.rewardGranted = true
            }
            is RewardedClosedEvent -> {
                host.services.fullscreenAdListener.onClosed()
                host.services.adShowTracker.recordShow(AdType.Rewarded, null)
                host.invokeRewardedCallback(host.rewardGranted, host.rewardedCallback)
                host.rewardedCallback = null
                host.resetRewardedState()
                host.lastClosedAt = host.services.currentDuration.value
                host.services.interstitialManager.loadNext()
            }
        }
    }
}
