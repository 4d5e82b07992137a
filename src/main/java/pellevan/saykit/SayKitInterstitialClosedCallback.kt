package pellevan.saykit

/** The host's callback when an interstitial it asked for closes or fails. */
fun interface SayKitInterstitialClosedCallback {
    fun invoke()
}
