package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

/** AdAdapter over MAX's interstitial or rewarded ad of one ad unit. */
internal class MaxAdAdapter(adType: AdType, adUnitId: String, context: Context) : AdAdapter {
    private val rewarded = if (adType == AdType.Rewarded) MaxRewardedAd.getInstance(adUnitId, context) else null
    private val interstitial = if (adType == AdType.Interstitial) MaxInterstitialAd(adUnitId, context) else null

    override fun setParameter(adUnitId: String, image: Any?) {
        rewarded?.setLocalExtraParameter(adUnitId, image)
        interstitial?.setLocalExtraParameter(adUnitId, image)
    }

    override fun setListener(rewardedAdController: MaxRewardedAdController) {
        rewarded?.setListener(rewardedAdController)
        rewarded?.setRevenueListener(rewardedAdController)
        rewarded?.setExpirationListener(rewardedAdController)
        interstitial?.setListener(rewardedAdController)
        interstitial?.setRevenueListener(rewardedAdController)
        interstitial?.setExpirationListener(rewardedAdController)
    }

    override fun isReady(): Boolean = rewarded?.isReady ?: interstitial!!.isReady

    override fun setStringParameter(userId: String, version: String?) {
        rewarded?.setExtraParameter(userId, version)
        interstitial?.setExtraParameter(userId, version)
    }

    override fun load() {
        rewarded?.loadAd()
        interstitial?.loadAd()
    }

    override fun show(activity: Activity?, title: String?, description: String?) {
        rewarded?.showAd(title, description, activity)
        interstitial?.showAd(title, description, activity)
    }
}

/** A MAX load or show error of a placement. */
internal class LoadErrorParams(private val error: MaxError, private val placementId: String) : HideReason {
    override val code get() = error.code
    override val message: String? get() = error.message
    override val adUnitId get() = placementId
    override val responseInfo get() = MediationType.Max
    override val isClickable get() = false
    override val isFinal get() = false
    override val isVisible get() = false
    override val mediatedNetworkCode get() = error.mediatedNetworkErrorCode
    override val mediatedNetworkMessage: String? get() = error.mediatedNetworkErrorMessage

    override fun canRetry() = true

    override fun isNoFill() = error.code == MaxErrorCode.NO_FILL

    override fun toString() = "MaxError(code=${error.code}, message=${error.message})"
}
