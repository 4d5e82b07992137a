package pellevan.saykit.core

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * One AdMob ad unit (an AdController): loads one ad at a time through AdLoader and shows it; the
 * ad's callbacks come back through AdListenerAdapter into [registry].
 */
internal class AdmobAdController(
    @JvmField val adUnitId: String,
    private val adType: AdType,
    override val scope: CoroutineScope,
) : AdController {
    @JvmField
    val registry = KeyedStateMachine()

    /** The ad whose callbacks are current. */
    @JvmField
    var currentRequest: Any? = null
    private var ad: AdmobFullscreenAd? = null

    override val state: AdControllerState
        get() = registry.state

    override val isReady: Boolean
        get() = ad != null && registry.state is ReadyState

    /** Runs an ad callback in the ads' scope. */
    fun execute(action: () -> Unit) {
        scope.launch { action() }
    }

    override fun setListener(listener: ((Any?) -> Unit)?) {
        registry.listener = listener
    }

    /** The floor goes to AdMob as "rusd". */
    override fun load(request: TokenRequest): Boolean {
        if (registry.state != IdleState) return false
        registry.state = LoadingState(request.requestId)
        scope.launch {
            when (val result = AdLoader(adType, ActivityTracker).load(adUnitId, request.floorPrice?.toInt())) {
                is LoadSuccess -> {
                    ad = result.ad
                    currentRequest = result.ad
                    result.ad.setListener(AdListenerAdapter(this@AdmobAdController, result.ad))
                    registry.completeLoad(result.ad.createAd(adUnitId, PlacementInfo(adUnitId)))
                }
                is LoadFailure -> registry.settle(AdmobAdError(result.error, adUnitId))
            }
        }
        return true
    }

    override fun show(adInfo: AdInfo, placement: String?, customData: String?): Boolean {
        val shown = ad ?: return false
        if (!registry.activate()) return false
        ad = null
        shown.show(ActivityTracker.currentActivity.value)
        return true
    }
}

/** An AdMob load's result. */
internal class LoadSuccess(val ad: AdmobFullscreenAd)

internal class LoadFailure(val error: AdError)

/** Takes an AdMob load's result. */
fun interface ResultCallback {
    fun invoke(result: Any)
}

/** Resumes the suspended load with the result. */
internal class ContinuationCallback<T>(private val cont: CancellableContinuation<T>) : ResultCallback {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any) = cont.resume(result as T)
}

internal class InterstitialLoadCallback(private val callback: ResultCallback) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) = callback.invoke(LoadSuccess(InterstitialAdWrapper(ad)))

    override fun onAdFailedToLoad(error: com.google.android.gms.ads.LoadAdError) = callback.invoke(LoadFailure(error))
}

/** A loaded AdMob interstitial. */
internal class InterstitialAdWrapper(private val interstitialAd: InterstitialAd) : AdmobFullscreenAd {
    @Volatile
    private var listener: FullscreenAdListener? = null

    init {
        interstitialAd.setFullScreenContentCallback(ContentCallbackAdapter { listener })
        interstitialAd.setOnPaidEventListener { listener?.dispatchPaid(it.valueMicros / 1E06, it.currencyCode) }
    }

    override fun show(activity: Activity?) = interstitialAd.show(activity)

    override fun setListener(listener: FullscreenAdListener?) {
        this.listener = listener
    }

    override fun createAd(adUnitId: String, request: PlacementInfo) =
        AdmobAdData(interstitialAd.responseInfo, request, adUnitId, null)
}

/** Passes an AdMob ad's content callbacks to its current listener, by what each does. */
internal class ContentCallbackAdapter(private val listener: () -> FullscreenAdListener?) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        listener()?.dispatchShown()
    }

    override fun onAdImpression() {
        listener()?.dispatchImpression()
    }

    override fun onAdClicked() {
        listener()?.dispatchClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        listener()?.dispatchClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        listener()?.dispatchFailed(error)
    }
}

/** An AdMob error of an ad unit. */
internal class AdmobAdError(private val error: AdError, override val adUnitId: String?) : HideReason {
    override val code get() = error.code
    override val message: String? get() = error.message
    override val responseInfo get() = MediationType.Admob
    override val isClickable get() = false
    override val isFinal get() = false
    override val isVisible get() = false

    override fun canRetry() = true

    /** AdMob's no-fill code. */
    override fun isNoFill() = error.code == 3

    override fun toString() = "AdMobError(code=${error.code}, message=${error.message})"
}

/** The placement a loaded AdMob ad belongs to. */
class PlacementInfo(@JvmField val placement: String?)

/** Converts a network's revenue to USD. */
fun interface RevenueConverter {
    fun convert(revenue: Double, networkName: String): Double?
}

/** Waits for an activity, as the ad SDKs need one to load and show. */
internal object ActivityAwaiter {
    suspend fun await(activity: StateFlow<Activity?>): Activity = activity.filterNotNull().first()
}
