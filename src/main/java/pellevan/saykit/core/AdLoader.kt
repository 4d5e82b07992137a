/*
 * Loads one interstitial or rewarded ad for a unit id. It builds an AdMob request carrying rusd as
 * a network extra, then suspends until the chosen SDK load callback reports back through
 * ContinuationCallback.
 */
package pellevan.saykit.core

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.shared.util.asString

internal class AdLoader(
    private val adType: AdType,
    private val activityTracker: ActivityTracker,
) {
    suspend fun load(adUnitId: String, rusd: Int?): Any {
        // Whichever load call runs below uses the activity obtained here.
        val activity = ActivityAwaiter.await(activityTracker.currentActivity)

        val admobExtras = Bundle().apply {
            // A null rusd is not skipped: the key is still put, with a null value.
            putString("rusd", rusd?.asString)
        }

        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, admobExtras)
            .build()

        return suspendCancellableCoroutine { cont ->
            val loadCallback = ContinuationCallback<Any>(cont)
            // adType is fixed at construction and picks the SDK. Both branches wrap the same
            // continuation callback, so the result is typed Any.
            when (adType) {
                AdType.Interstitial -> InterstitialAd.load(activity, adUnitId, adRequest, InterstitialLoadCallback(loadCallback))
                AdType.Rewarded -> RewardedAd.load(activity, adUnitId, adRequest, RewardedLoadCallback(loadCallback))
            }
        }
    }
}
