/*
 * Turns a MaxNativeAdLoader's callbacks into events on a producer channel. produce installs an ad
 * listener and a revenue listener that push into the given scope, suspends while the channel is
 * open, and then detaches both listeners. Revenue callbacks become NativeAdRevenuePaid events that
 * carry the ad, the optional built parameters and the ad unit id.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class MaxNativeAdProducer(
    private val loader: MaxNativeAdLoader,
    private val request: NativeAdRequest
) {
    suspend fun produce(scope: ProducerScope<NativeAds.Event>) {
        val adListener = NativeAdListenerAdapter(request, scope)
        val revenueListener = MaxAdRevenueListener { ad -> emitRevenuePaid(request, scope, ad) }

        loader.setNativeAdListener(adListener)
        loader.setRevenueListener(revenueListener)

        // Suspends until the channel closes or the collector cancels, then sets both loader
        // listeners to null.
        scope.awaitClose { clearListeners(loader) }
    }

    companion object{
        private fun emitRevenuePaid(
            request: NativeAdRequest,
            scope: ProducerScope<NativeAds.Event>,
            ad: MaxAd
        ) {
            // Parameters are built only when the request has an ad config; otherwise data stays
            // null.
            val data = request.adConfig?.let { config ->
                MaxAdParams.build(config, request.adFormat)
            }

            val payload = NativeAdRevenue(
                ad = ad,
                data = data,
                adUnitId = request.adUnitId
            )

            val event = NativeAdRevenuePaid(payload)
            // trySend does not suspend inside the callback; if the channel cannot take the event,
            // the event is not delivered.
            scope.trySend(event)
        }

        private fun clearListeners(loader: MaxNativeAdLoader) {
            loader.setNativeAdListener(null)
            loader.setRevenueListener(null)
        }
    }
}
