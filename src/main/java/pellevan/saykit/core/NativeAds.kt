package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/** MAX native ads: each load is a flow of what happens to the ad, ending when the load fails. */
class NativeAds(private val container: AppContainer) {
    sealed interface Event

    @Suppress("UNCHECKED_CAST")
    fun load(request: NativeAdRequest, view: MaxNativeAdView): Flow<Event> = callbackFlow {
        val loader = MaxNativeAdLoader(request.adUnitId, container.application)
        launch(block = LoadNativeAdLambda(loader, view, null) as suspend CoroutineScope.() -> Unit)
        MaxNativeAdProducer(loader, request).produce(this)
    }
}

/** A native ad to load, with the JSON context of its events. */
data class NativeAdRequest(val adUnitId: String, val adFormat: AdFormat? = null, val adConfig: AdJsonContext? = null)

/** A native ad's paid impression: the ad, its event context and its ad unit. */
data class NativeAdRevenue(val ad: MaxAd, val data: AdJsonContext?, val adUnitId: String)

object MaxAdParams {
    fun build(config: AdJsonContext, format: AdFormat?): AdJsonContext = config.copy(format = format)
}

data class NativeAdLoaded(val view: MaxNativeAdView?, val ad: MaxAd) : NativeAds.Event
data class NativeAdLoadFailed(val adUnitId: String, val error: MaxError) : NativeAds.Event
data class NativeAdClicked(val ad: MaxAd) : NativeAds.Event
data class NativeAdExpired(val ad: MaxAd) : NativeAds.Event
data class NativeAdRevenuePaid(val payload: NativeAdRevenue) : NativeAds.Event

/** MAX's native ad callbacks as events; a failed load ends the flow. */
internal class NativeAdListenerAdapter(
    private val request: NativeAdRequest,
    private val scope: ProducerScope<NativeAds.Event>,
) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
        scope.trySend(NativeAdLoaded(view, ad))
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        scope.trySend(NativeAdLoadFailed(adUnitId, error))
        scope.close()
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        scope.trySend(NativeAdClicked(ad))
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        scope.trySend(NativeAdExpired(ad))
    }
}
