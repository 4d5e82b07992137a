/*
 * BannerCoordinator.load waits for the current activity, then builds a banner on the main
 * dispatcher: a text view when debug ads are set, otherwise an AdMob AdView through
 * AdMobBannerLoader. It swaps the new banner in for the old one, journals its ad and adds its view
 * at the bottom of the activity's content. The shared AdBannerState links show to the view: show
 * sets its visibility flow, and a collector launched by load maps each value to VISIBLE or GONE.
 * Because a state flow hands its latest value to a new collector, a show made before load still
 * applies.
 */
package pellevan.saykit.core

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.gson.JsonObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

enum class BannerType { Standard }

/** Whether the banner is to be seen; the banner's view follows [visibility]. */
class AdBannerState(val host: AppContainer) {
    /**
     * Set true by show, but the view follows only visibility.
     */
    var visible = false
    /**
     * A StateFlow, so a collector started after show receives true at once.
     */
    val visibility = MutableStateFlow(false)
}

/**
 * The banner manager: loads AdMob's banner, puts it at the bottom of the current activity and shows
 * or hides it as asked. A show asked before the banner is loaded takes effect once it is.
 */
class BannerCoordinator(val owner: AppContainer) {
    var shown = false
    var autoBanner = true
    /**
     * The attached banner; a successful load destroys it before replacing it.
     */
    var banner: AdBanner? = null

    fun show() {
        shown = true
        (owner.bannerState as AdBannerState).run {
            host.logger.debug("[AdBannerCoordinator][show]")
            visible = true
            visibility.value = true
        }
    }

    suspend fun hide() = HideBannerAction(this)()

    suspend fun load(config: SayKitSettings) {
        // With the banner disabled in settings, nothing is loaded or attached.
        if (config.disableBanner) return
        val activity = ActivityAwaiter.await(ActivityTracker.currentActivity)
        // A missing banner id becomes an empty string, which is passed on as is.
        val adUnitId = RemoteConfig.current.ads_settings.saymed_banner_id.orEmpty()
        // Both branches create views, so they run on the main dispatcher; a null result (AdMob had
        // no ad) returns before any view or field changes.
        val loaded = withContext((owner.dispatchers as AppDispatchers).main.value) {
            // With debug ads on, the debug banner stands in place of the network's.
            if (owner.debugMenu().debugAds.value != null) debugBanner(activity, adUnitId)
            else AdMobBannerLoader(owner).load(adUnitId)
        } ?: return
        // The old banner is destroyed only after a new one has loaded, so a failed load leaves the
        // current banner in place.
        banner?.destroy()
        banner = loaded
        // Only a banner that has an ad is added to the ad journal.
        loaded.ad?.let { owner.adJournal.addBannerEntry(it) }
        // Adds the view full width and wrapped in height, at the bottom centre of the content
        // frame, or nowhere if the frame is not found. The collector that follows runs in the
        // owner's scope.
        activity.findViewById<ViewGroup>(android.R.id.content)
            ?.addView(loaded.view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        (owner.bannerState as AdBannerState).visibility
            .onEach { loaded.view.visibility = if (it) View.VISIBLE else View.GONE }
            .launchIn(owner.scope())
    }

    private fun debugBanner(activity: Activity, adUnitId: String): AdBanner {
        val view = TextView(activity).apply { text = "DEBUG BANNER"; gravity = Gravity.CENTER }
        // isLoaded is set at once, so BannerFlowBuilder emits true for this banner.
        return DebugAdBanner(DebugAd(adUnitId), BannerType.Standard, view, null, MutableSharedFlow<Any>(), owner.logger)
            .apply { isLoaded = true }
    }
}

/** A debug ad in a network's place: the debug banner's (AdMob's, paying nothing) or a debug ad unit's. */
class DebugAd(
    private val adUnitId: String,
    private val network: MediationType = MediationType.Admob,
    private val networkName: String = "debug",
    private val revenue: Double = 0.0,
    private val placement: String? = RemoteConfig.current.ads_settings.banner_placement,
) : AdPayload {
    /**
     * The debug ad has no payload, bidder, DSP or network placement.
     */
    override fun getPayload() = null
    override fun getBidder() = null
    override fun getDspName() = null
    override fun getNetwork() = network
    override fun getNetworkPlacement() = null
    /**
     * Revenue and its USD value are the same number, 0.0 by default.
     */
    override fun getRevenue() = revenue
    override fun getPlacement() = placement
    override fun getRevenueUsd() = revenue
    override fun getAdUnitId() = adUnitId
    override fun getCreativeId() = "debug"
    override fun getNetworkName() = networkName
    override fun getRevenuePrecision() = "exact"
    /**
     * The JSON carries only the ad unit id, the network name and the network's code under mt.
     */
    override fun toJson(context: pellevan.saykit.core.AdJsonContext) = JsonObject().apply {
        addProperty("ad_unit_id", adUnitId)
        addProperty("network_name", networkName)
        addProperty("mt", network.code)
    }
    /**
     * Revenue updates are dropped, so getRevenue keeps the constructor's value.
     */
    override fun updateRevenue(revenue: Double, revenuePrecision: String?) = Unit
}

/** Loads an AdMob banner; null when AdMob has none. */
class AdMobBannerLoader(@JvmField val deps: AppContainer) {
    /**
     * Suspends until the listener fires: onAdLoaded resumes with the banner data, and
     * onAdFailedToLoad resumes with null after logging.
     */
    suspend fun load(adUnitId: String): AdBanner? = suspendCancellableCoroutine { continuation ->
        val view = AdView(deps.application)
        view.setAdUnitId(adUnitId)
        view.setAdSize(AdSize.BANNER)
        view.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // The placement is read from the config when the ad loads, not when the loader is
                // built.
                val ad = AdmobAdData(view.responseInfo, PlacementInfo(RemoteConfig.current.ads_settings.banner_placement), adUnitId, null)
                continuation.resume(BannerAdData(ad, MutableStateFlow(true), emptyFlow<Double>(), BannerType.Standard, view, this@AdMobBannerLoader))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                deps.logger.debug("[AdMobBannerLoader][load] failed: ${error.message}")
                continuation.resume(null)
            }
        })
        // Starts the request; the listener set above is what resumes the coroutine.
        view.loadAd(AdRequest.Builder().build())
    }
}

/** The debug banner's floor, once per collector. */
internal class FloorFlowBuilder(private val banner: DebugAdBanner, completion: Continuation<*>?) : suspend (FlowCollector<Any?>) -> Unit {
    /**
     * Reads the floor when collected, not when the flow is built, and emits it once.
     */
    override suspend fun invoke(collector: FlowCollector<Any?>) = collector.emit(banner.floor)
}

/** Whether the debug banner is loaded, once per collector. */
internal class BannerFlowBuilder(private val banner: DebugAdBanner, completion: Continuation<*>?) : suspend (FlowCollector<Any?>) -> Unit {
    /**
     * Reads isLoaded at each collection, so a later collector sees the current value.
     */
    override suspend fun invoke(collector: FlowCollector<Any?>) = collector.emit(banner.isLoaded)
}
