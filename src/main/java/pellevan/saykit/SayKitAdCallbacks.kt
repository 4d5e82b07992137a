package pellevan.saykit

/** The host's callback when a rewarded ad it asked for closes: [rewarded] when the reward is earned. */
fun interface SayKitRewardedClosedCallback {
    fun invoke(rewarded: Boolean)
}

/** The host's callback for a reward given in place of an interstitial. */
fun interface SayKitRewardInsteadInterstitialCallback {
    fun invoke(rewarded: Boolean)
}

/** The host's screen that offers a reward in place of an interstitial. */
fun interface SayKitRewardInsteadInterstitialUiCallback {
    fun invoke()
}

/** A fullscreen ad shown and closed: when, on which network, which creative. */
data class SayKitAdShownData(val dateTime: String, val networkName: String, val creativeId: String)

/** A fullscreen ad's paid revenue. */
data class SayKitAdRevenuePaidData(val adUnitId: String, val revenue: Double, val networkPlacement: String?)

/** A fullscreen ad displayed. */
data class SayKitAdDisplayedData(val adUnitId: String, val revenue: Double, val networkName: String, val creativeId: String)
