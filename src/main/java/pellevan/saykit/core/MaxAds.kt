/*
 * MaxAdAdapter holds exactly one MAX ad object, a rewarded ad or an interstitial, chosen by
 * adType. Each method calls both fields with safe calls, so only the one that exists acts.
 * MaxAdController drives the adapter: it sets the listener first, then extra parameters, load and
 * show. MaxAdError turns a MaxError into the HideReason that the controller reports for failed
 * loads and failed displays.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

/** AdAdapter over MAX's interstitial or rewarded ad of one ad unit. */
internal class MaxAdAdapter(adType: AdType, adUnitId: String, context: Context) : AdAdapter {
    /**
     * For any adType other than Rewarded or Interstitial, both fields stay null.
     */
    private val rewarded = if (adType == AdType.Rewarded) MaxRewardedAd.getInstance(adUnitId, context) else null
    private val interstitial = if (adType == AdType.Interstitial) MaxInterstitialAd(adUnitId, context) else null

    override fun setLocalExtraParameter(key: String, value: Any?) {
        rewarded?.setLocalExtraParameter(key, value)
        interstitial?.setLocalExtraParameter(key, value)
    }

    /**
     * The controller is registered for ad, revenue and expiration callbacks, which route back into
     * its launchAction handlers.
     */
    override fun setListener(controller: MaxAdController) {
        rewarded?.setListener(controller)
        rewarded?.setRevenueListener(controller)
        rewarded?.setExpirationListener(controller)
        interstitial?.setListener(controller)
        interstitial?.setRevenueListener(controller)
        interstitial?.setExpirationListener(controller)
    }

    /**
     * When rewarded is null this reads interstitial with !!, so an adapter built for another ad
     * type throws here, while the other methods do nothing.
     */
    override fun isReady(): Boolean = rewarded?.isReady ?: interstitial!!.isReady

    override fun setExtraParameter(key: String, value: String?) {
        rewarded?.setExtraParameter(key, value)
        interstitial?.setExtraParameter(key, value)
    }

    override fun load() {
        rewarded?.loadAd()
        interstitial?.loadAd()
    }

    /**
     * The activity may be null, because MaxAdController passes
     * ActivityTracker.currentActivity.value as it stands.
     */
    override fun show(activity: Activity?, placement: String?, customData: String?) {
        rewarded?.showAd(placement, customData, activity)
        interstitial?.showAd(placement, customData, activity)
    }
}

/** A MAX load or show error of a placement. */
internal class MaxAdError(private val error: MaxError, private val placementId: String) : HideReason {
    override val code get() = error.code
    override val message: String? get() = error.message
    /**
     * MaxMediation builds both the controller and the adapter from loader.id, so this placement id
     * equals the MAX ad unit id.
     */
    override val adUnitId get() = placementId
    override val responseInfo get() = MediationType.Max
    override val isClickable get() = false
    override val isFinal get() = false
    override val isVisible get() = false
    override val mediatedNetworkCode get() = error.mediatedNetworkErrorCode
    override val mediatedNetworkMessage: String? get() = error.mediatedNetworkErrorMessage

    /**
     * Every MAX error counts as retryable here, and isFinal is always false.
     */
    override fun canRetry() = true

    /**
     * Only MaxErrorCode.NO_FILL counts as no fill, and any other code reports false.
     */
    override fun isNoFill() = error.code == MaxErrorCode.NO_FILL

    override fun toString() = "MaxError(code=${error.code}, message=${error.message})"
}
