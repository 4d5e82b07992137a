/*
 * When run, clears the debug ads held by the view model's flags source.
 */
package pellevan.saykit.core

internal class ClearDebugAdsLambda(private val viewModel: DebugAdsViewModel) {
    fun run() {
        viewModel.flagsSource.clearDebugAds()
    }
}
