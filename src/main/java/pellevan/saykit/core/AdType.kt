package pellevan.saykit.core

/**
 * The fullscreen ad types. [id] is the type's number in the remote config and the events' ad_type;
 * [code] names its events (sk_<code>_...).
 */
enum class AdType(@JvmField val id: Int, @JvmField val value: String, @JvmField val code: String) {
    Interstitial(1, "interstitial", "inter"),
    Rewarded(2, "rewarded", "rew");

    val eventPrefix: String
        get() = "sk_$code"
}
