package pellevan.saykit.core

import kotlinx.coroutines.launch

internal class PremiumAdsCheck(
    private val controller: RetryScheduler,
) {
    suspend operator fun invoke() {
        // The cast throws if the coordinator is not an AdFullscreenLoadCoordinator.
        val loadSpec = controller.coordinator as AdFullscreenLoadCoordinator
        val isPremium = loadSpec.provider.getSettingsState().premiumState.value as Boolean
        // Retry only applies to interstitials for premium users when the iir_premium flag is not
        // one.
        val scheduleRetry = loadSpec.adType == AdType.Interstitial && isPremium
                && !FlagUtils.isOne(loadSpec.provider.getAdConfig().ads_settings.iir_premium)

        if (scheduleRetry) {
            controller.started = true
            controller.attempt = 1
            // Cancel any earlier retry job before replacing it, so only one retry loop runs.
            controller.retryJob?.cancel()

            // The same condition is read again here and passed as the fallback flag.
            val loadSpec = controller.coordinator as AdFullscreenLoadCoordinator
            val isPremium = loadSpec.provider.getSettingsState().premiumState.value as Boolean
            val iirPremiumRestricted = loadSpec.adType == AdType.Interstitial && isPremium
                    && !FlagUtils.isOne(loadSpec.provider.getAdConfig().ads_settings.iir_premium)

            controller.retryJob = controller.host.coroutineScope.launch {
                RetryDelayJob(
                    iirPremiumFallback = iirPremiumRestricted,
                    controller = controller
                ).invoke()
            }
        } else {
            // Stop retrying and let the coordinator resync its load state.
            controller.started = false
            controller.retryJob?.cancel()
            controller.retryJob = null
            loadSpec.syncLoadState()
        }
    }
}
