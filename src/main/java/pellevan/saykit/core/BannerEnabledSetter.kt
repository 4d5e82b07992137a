/*
 * Copies the current ad debug settings with only the banner flag replaced, then writes them back.
 */
package pellevan.saykit.core

internal class BannerEnabledSetter(private val viewModel: DebugAdsViewModel, private val enabled: Boolean) {
    fun run() {
        val s = viewModel.flagsSource.state().value
        viewModel.flagsSource.update(AdDebugSettings(s.shouldIgnoreAdSkip, s.isInterstitialEnabled, s.isRewardedEnabled, enabled))
    }
}
