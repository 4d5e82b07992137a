/*
 * A screen whose title comes from a string resource and whose rows and row handling come from a
 * DebugAdsViewModel built by its own factory. The shown-ads row makes the host activity navigate
 * to SHOWN_ADS, and every other row goes to the view model.
 */
package pellevan.saykit.core

import androidx.fragment.app.viewModels
import pellevan.saykit.R

internal class DebugAdsFragment : BaseFragment() {
    private val viewModel by viewModels<DebugAdsViewModel> { DebugAdsViewModelFactory() }

    override val title: String
        get() = getString(R.string.sk_debug_screen_ads)

    override val model: BaseViewModel
        get() = viewModel

    override fun handleEvent(row: Title) {
        when (row.id) {
            "ads_shown_ads" -> (requireActivity() as ScreenHost).navigate(ScreenId.SHOWN_ADS)
            else -> viewModel.handleEvent(row)
        }
    }
}
