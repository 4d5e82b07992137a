/*
 * Chooses between scheduling a retry and stopping retries for a fullscreen ad controller. A retry
 * applies only to interstitials for premium users whose iir_premium flag is not one.
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch

internal class PremiumAdsCheck(
    private val controller: RetryScheduler,
) {
    suspend operator fun invoke() {
        // The cast throws ClassCastException if adSpec is another type.
        val loadSpec = controller.adSpec as AdFullscreenLoadCoordinator
        val isPremium = loadSpec.smartUser.state.value
        val scheduleRetry = loadSpec.adType == AdType.Interstitial && isPremium
                && !FlagUtils.isOne(RemoteConfig.current.ads_settings.iir_premium)

        if (scheduleRetry) {
            controller.started = true
            controller.backoffLevel = 1
            // Cancel the previous job first so that only the new retry job keeps running.
            controller.retryJob?.cancel()

            val loadSpec = controller.adSpec as AdFullscreenLoadCoordinator
            val isPremium = loadSpec.smartUser.state.value
            val iirPremiumRestricted = loadSpec.adType == AdType.Interstitial && isPremium
                    && !FlagUtils.isOne(RemoteConfig.current.ads_settings.iir_premium)

            controller.retryJob = controller.scope().launch {
                RetryDelayJob(iirPremiumRestricted, controller).execute()
            }
        } else {
            // Stopping clears the job reference, then syncs the coordinator's load state.
            controller.started = false
            controller.retryJob?.cancel()
            controller.retryJob = null
            loadSpec.syncLoadState()
        }
    }
}
