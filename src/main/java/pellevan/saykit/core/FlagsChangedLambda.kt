/*
 * Sets the checked state of the DebugAdsViewModel's interstitial, rewarded and banner rows from
 * new ad settings.
 */
package pellevan.saykit.core

/** Shows the ad switches as they now stand. */
internal class FlagsChangedLambda(private val viewModel: DebugAdsViewModel) {
    fun run(settings: AdDebugSettings) {
        viewModel.rows.value = viewModel.rows.value.map {
            // Group titles and rows with other ids pass through, so the list keeps its order and
            // length.
            if (it !is Titled) return@map it
            when (it.id) {
                DebugPreferences.INTERSTITIAL -> Titled(it.id, it.title, settings.isInterstitialEnabled)
                DebugPreferences.REWARDED -> Titled(it.id, it.title, settings.isRewardedEnabled)
                DebugPreferences.BANNER -> Titled(it.id, it.title, settings.isBannerEnabled)
                else -> it
            }
        }
    }
}
