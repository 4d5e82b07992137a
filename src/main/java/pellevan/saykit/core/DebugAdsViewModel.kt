/*
 * Backs a debug ads screen. At start it either lists the journal of shown ads or runs InitLambda,
 * and it sends each flags update to FlagsChangedLambda. Toggling the banner, interstitial or
 * rewarded flag launches the matching setter, and the clear event launches ClearDebugAdsLambda at
 * most once. All of this work runs on viewModelScope, so it stops when the view model is cleared.
 */
package pellevan.saykit.core

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class DebugAdsViewModel(
    val application: Application,
    val flagsSource: FlagsSource,
    val eventBus: EventBus,
    handle: SavedStateHandle,
    /** Set for the Shown ads screen, whose rows list this journal in place of the ads screen's. */
    val journal: AdJournalSource? = null,
) : BaseViewModel(handle) {
    /**
     * Set before the clear is launched, so repeated events cannot start a second clear; nothing in
     * this class resets it.
     */
    var debugAdsCleared = false

    init {
        viewModelScope.launch {
            if (journal != null) showJournal(journal) else InitLambda(this@DebugAdsViewModel).run()
        }
        (flagsSource as FlagsFlow).flags()
            .onEach { FlagsChangedLambda(this@DebugAdsViewModel).run(it) }
            .launchIn(viewModelScope)
    }

    override fun onFlagChanged(flag: Titled, enabled: Boolean) {
        super.onFlagChanged(flag, enabled)
        // Any other flag id gets only the base class handling.
        when (flag.id) {
            "ads_banner_enabled" -> {
                viewModelScope.launch { BannerEnabledSetter(this@DebugAdsViewModel, enabled).run() }
            }
            "ads_interstitial_enabled" -> {
                viewModelScope.launch { InterstitialEnabledSetter(this@DebugAdsViewModel, enabled).run() }
            }
            "ads_rewarded_enabled" -> {
                viewModelScope.launch { RewardedEnabledSetter(this@DebugAdsViewModel, enabled).run() }
            }
        }
    }

    override fun onEvent(item: Titled) {
        if (item.id == "ads_clear_debug_ads" && !debugAdsCleared) {
            debugAdsCleared = true
            viewModelScope.launch { ClearDebugAdsLambda(this@DebugAdsViewModel).run() }
        }
    }

    /** The journal's interstitials, rewarded ads and banners, each newest first: all it keeps (its limits trim it). */
    private suspend fun showJournal(journal: AdJournalSource) {
        // Int.MAX_VALUE asks for every entry. Example: two rewarded entries, one unfinished, give
        // a rewarded title followed by two rows, and the unfinished row ends in "not finished" in
        // place of its action.
        val fullscreen = AdType.values().flatMap { type ->
            listOf(GroupTitle(type.name)) + journal.takeRecent(type, Int.MAX_VALUE).map {
                val ad = it.adInfo.payload
                "${type.value} ${ad.networkName} ${ad.adUnitId}: ${if (it.isFinished) it.action else "not finished"}"
            }.map { Titled(it, it) }
        }
        val banners = journal.takeBanners(Int.MAX_VALUE).map { "banner ${it.ad.networkName} ${it.ad.adUnitId}" }
        // Replaces all rows at once: the fullscreen groups in AdType order, then a Banner group.
        rows.value = fullscreen + GroupTitle("Banner") + banners.map { Titled(it, it) }
    }
}
