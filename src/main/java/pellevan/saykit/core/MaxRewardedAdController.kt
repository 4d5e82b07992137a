package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdExpirationListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.shared.util.asString

/**
 * Bridges one MAX rewarded ad to AdController. SDK callbacks are relayed into the components'
 * scope and tracked by adStateHolder.
 */
internal class MaxRewardedAdController(
    val placementId: String,
    val maxAd: AdAdapter,
    val delegate: SdkComponentsDelegate,
) : MaxRewardedAdListener,
    AdLoadListener,
    AdController,
    MaxAdRevenueListener,
    MaxAdExpirationListener {
    val adStateHolder = AdStateHolder()
    var adInfo: AdMetadata? = null
    override val state: EmptyMarker2 get() = adStateHolder.state

    init {
        maxAd.setListener(this)
        // Set in init, before any load, so it applies from the first request.
        maxAd.setStringParameter("disable_auto_retries", "true")
    }

    // Runs SDK callbacks inside the components' coroutine scope.
    fun launchAction(action: () -> Unit) {
        delegate.delegate.scope().launch { action() }
    }

    override val isReady: Boolean
        get() = maxAd.isReady()

    override fun show(
        eventPublisher: EventEmitter,
        placement: String?,
        customData: String?,
    ): Boolean {
        // True only means a show was scheduled. showAd runs later in the scope, not before this
        // returns.
        if (!adStateHolder.activate()) return false
        delegate.delegate.scope().launch { maxAd.show(ActivityTracker.currentActivity.value, placement, customData) }
        return true
    }

    override fun load(loader: AdLoadRequest): Boolean {
        val requestId = loader.requestId
        // One load at a time: any state other than Idle rejects the call without touching the SDK.
        // Moving to Pending before launching loadAd makes a second call fail immediately.
        if (adStateHolder.state != IdleState) return false
        adStateHolder.state = LoadingState(requestId)
        // This metadata is attached to every ad later reported as loaded or reloaded, until the
        // next load replaces it.
        adInfo = loader.metadata
        maxAd.setStringParameter("jC7Fp", loader.floorPrice?.asString)
        // At most one Amazon parameter is set per load. With no result, neither is set.
        when (val amazon = loader.amazonResult) {
            is AmazonAdResponse -> {
                maxAd.setStringParameter("amazon_ad_response", amazon.value)
            }

            is AmazonAdError -> {
                maxAd.setStringParameter("amazon_ad_error", amazon.value)
            }

            null -> {}
        }
        delegate.delegate.scope().launch { maxAd.load() }
        return true
    }

    private fun notifyLoaded(ad: MaxAd) {
        adStateHolder.failPending(MaxTypes(ad, adInfo, placementId))
    }

    private fun notifyRewarded(ad: MaxAd) {
        // Dropped silently when the holder knows no request id for this ad or no listener is set.
        adStateHolder.idOf(ad)?.let { requestId ->
            adStateHolder.listener?.invoke(UserEarnedReward(requestId.toInt()))
        }
    }

    private fun notifyClicked(ad: MaxAd) {
        adStateHolder.idOf(ad)?.let { requestId ->
            adStateHolder.listener?.invoke(ClickEvent(requestId.toInt()))
        }
    }

    private fun notifyDisplayed(ad: MaxAd) {
        adStateHolder.bind(ad)
    }

    private fun notifyHidden(ad: MaxAd) {
        adStateHolder.release(ad)
    }

    private fun notifyExpiredReloaded(ad: MaxAd) {
        val maxAd = MaxTypes(ad, adInfo, placementId)
        // Handles a reloaded ad. When Ready, listeners get a ReloadEvent under the existing
        // request id. When still Pending, it counts as the load result. When Idle or Showing, it
        // is ignored.
        when (val state = adStateHolder.state) {
            is ReadyState -> adStateHolder.listener?.invoke(ReloadEvent(state.token, maxAd))
            is LoadingState -> adStateHolder.failPending(maxAd)
            else -> return
        }
    }

    private fun notifyLoadFailed(error: MaxError) {
        adStateHolder.settle(LoadErrorParams(error, placementId))
    }

    private fun notifyDisplayFailed(
        ad: MaxAd,
        error: MaxError,
    ) {
        adStateHolder.unbindWith(ad, LoadErrorParams(error, placementId))
    }

    private fun notifyRevenuePaid(
        ad: MaxAd,
        revenue: Double,
        revenuePrecision: String?,
    ) {
        adStateHolder.idOf(ad)?.let { requestId ->
            adStateHolder.listener?.invoke(RevenuePaidEvent(requestId.toInt(), revenue, revenuePrecision))
        }
    }

    override val scope: CoroutineScope get() = delegate.delegate.scope()

    override fun setListener(listener: ((Any?) -> Unit)?) {
        adStateHolder.listener = listener
    }

    override fun onAdLoaded(ad: MaxAd) {
        launchAction { notifyLoaded(ad) }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        launchAction { notifyDisplayed(ad) }
    }

    override fun onAdHidden(ad: MaxAd) {
        launchAction { notifyHidden(ad) }
    }

    override fun onAdLoadFailed(
        adUnitId: String,
        error: MaxError,
    ) {
        // adUnitId is not used. The error is tagged with this controller's placementId.
        launchAction { notifyLoadFailed(error) }
    }

    override fun onAdDisplayFailed(
        ad: MaxAd,
        error: MaxError,
    ) {
        launchAction { notifyDisplayFailed(ad, error) }
    }

    override fun onAdClicked(ad: MaxAd) {
        launchAction { notifyClicked(ad) }
    }

    override fun onExpiredAdReloaded(
        expiredAd: MaxAd,
        reloadedAd: MaxAd,
    ) {
        // Only the reloaded ad is passed on. The expired one plays no part in state.
        launchAction { notifyExpiredReloaded(reloadedAd) }
    }

    override fun onUserRewarded(
        ad: MaxAd,
        reward: MaxReward,
    ) {
        launchAction { notifyRewarded(ad) }
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Revenue and precision are read in the callback itself, not inside the launched block.
        val revenue = ad.revenue
        val revenuePrecision = ad.revenuePrecision
        launchAction { notifyRevenuePaid(ad, revenue, revenuePrecision) }
    }
}
