package pellevan.saykit.core

/** Lists the ads screen's rows: the three ad switches as they stand, then its two actions. */
internal class InitLambda(private val viewModel: DebugAdsViewModel) {
    suspend fun run() {
        val settings = viewModel.flagsSource.state().value
        viewModel.rows.value = listOf(
            GroupTitle("Enabled"),
            Titled(DebugPreferences.INTERSTITIAL, "Interstitial", settings.isInterstitialEnabled),
            Titled(DebugPreferences.REWARDED, "Rewarded", settings.isRewardedEnabled),
            Titled(DebugPreferences.BANNER, "Banner", settings.isBannerEnabled),
            GroupTitle("Debug ads"),
            Titled("ads_shown_ads", "Shown ads"),
            Titled("ads_clear_debug_ads", "Clear debug ads"),
        )
    }
}
