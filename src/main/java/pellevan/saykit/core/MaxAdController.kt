/*
 * Drives one MAX ad for a placement through loading and showing. load moves the state holder from
 * idle to loading and sets extra parameters before asking the SDK to load, and show activates the
 * holder before displaying. Later SDK callbacks complete, bind, release or fail that state.
 * Reward, click, revenue and reload events go to the listener set through setListener, keyed by
 * the request id the holder maps the ad to.
 */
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
 * Bridges one MAX ad (interstitial or rewarded) to AdController. SDK callbacks are relayed into
 * the components' scope and tracked by adStateHolder.
 */
internal class MaxAdController(
    val placementId: String,
    val maxAd: AdAdapter,
    val mediationRegistry: MediationRegistry,
) : MaxRewardedAdListener,
    AdLoadListener,
    AdController,
    MaxAdRevenueListener,
    MaxAdExpirationListener {
    /**
     * Holds the controller state and the listener; every SDK callback reaches it inside a
     * coroutine launched on the components' scope.
     */
    val adStateHolder = KeyedStateMachine()
    /**
     * Metadata from the last load request, attached to loaded ad data and to reloaded ads.
     */
    var metadata: AdMetadata? = null
    override val state: AdControllerState get() = adStateHolder.state

    init {
        maxAd.setListener(this)
        // Tells the SDK to disable automatic retries of failed loads.
        maxAd.setExtraParameter("disable_auto_retries", "true")
    }

    // Runs SDK callbacks inside the components' coroutine scope.
    fun launchAction(action: () -> Unit) {
        mediationRegistry.container.scope().launch { action() }
    }

    override val isReady: Boolean
        get() = maxAd.isReady()

    override fun show(
        adInfo: AdInfo,
        placement: String?,
        customData: String?,
    ): Boolean {
        // Refuses to show unless the state holder accepts activation; true only means the show was
        // started.
        if (!adStateHolder.activate()) return false
        mediationRegistry.container.scope().launch { maxAd.show(ActivityTracker.currentActivity.value, placement, customData) }
        return true
    }

    override fun load(request: AdLoadRequest): Boolean {
        val requestId = request.requestId
        // Only an idle controller loads; any other state, such as loading or ready, makes this
        // return false.
        if (adStateHolder.state != IdleState) return false
        adStateHolder.state = LoadingState(requestId)
        metadata = request.metadata
        // The floor price is passed as a string; a null floor passes null under that key.
        maxAd.setExtraParameter("jC7Fp", request.floorPrice?.asString)
        // At most one bid result is forwarded, either the response or the error, each under its
        // own key; null adds neither.
        when (val amazon = request.amazonResult) {
            is AmazonAdResponse -> {
                maxAd.setExtraParameter("amazon_ad_response", amazon.value)
            }

            is AmazonAdError -> {
                maxAd.setExtraParameter("amazon_ad_error", amazon.value)
            }

            null -> {}
        }
        mediationRegistry.container.scope().launch { maxAd.load() }
        return true
    }

    private fun notifyLoaded(ad: MaxAd) {
        adStateHolder.completeLoad(MaxAdData(ad, metadata, placementId))
    }

    private fun notifyRewarded(ad: MaxAd) {
        // Ads the holder cannot map to a request id are ignored, so no event is sent for them.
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

    /**
     * A reload while ready sends a ReloadEvent with the ready state's token; a reload during
     * loading counts as the load finishing; in any other state it is dropped.
     */
    private fun notifyExpiredReloaded(ad: MaxAd) {
        val maxAd = MaxAdData(ad, metadata, placementId)
        when (val state = adStateHolder.state) {
            is ReadyState -> adStateHolder.listener?.invoke(ReloadEvent(state.token, maxAd))
            is LoadingState -> adStateHolder.completeLoad(maxAd)
            else -> return
        }
    }

    private fun notifyLoadFailed(error: MaxError) {
        adStateHolder.settle(MaxAdError(error, placementId))
    }

    private fun notifyDisplayFailed(
        ad: MaxAd,
        error: MaxError,
    ) {
        adStateHolder.unbindWith(ad, MaxAdError(error, placementId))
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

    override val scope: CoroutineScope get() = mediationRegistry.container.scope()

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
        launchAction { notifyExpiredReloaded(reloadedAd) }
    }

    override fun onUserRewarded(
        ad: MaxAd,
        reward: MaxReward,
    ) {
        launchAction { notifyRewarded(ad) }
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // The revenue values are read on the callback thread before launching and passed into the
        // coroutine.
        val revenue = ad.revenue
        val revenuePrecision = ad.revenuePrecision
        launchAction { notifyRevenuePaid(ad, revenue, revenuePrecision) }
    }
}
