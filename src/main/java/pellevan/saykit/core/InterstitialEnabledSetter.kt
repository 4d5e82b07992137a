package pellevan.saykit.core

internal class InterstitialEnabledSetter(private val viewModel: DebugAdsViewModel, private val enabled: Boolean) {
    fun run() {
        val s = viewModel.flagsSource.state().value
        // Writes back the current debug settings with only the interstitial flag replaced, so the
        // other three values stay as they were.
        viewModel.flagsSource.update(AdDebugSettings(s.shouldIgnoreAdSkip, enabled, s.isRewardedEnabled, s.isBannerEnabled))
    }
}
