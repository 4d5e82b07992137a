/*
 * Groups mediation names, network settings, per-format ad configs, and debug and Amazon flags into
 * one value.
 */
package pellevan.saykit.core

data class AdMediationConfig constructor(
    val mediations: List<String>,
    var networkSettings: List<Any?>,
    val interstitial: AdFullscreenConfig,
    val rewarded: AdFullscreenConfig,
    val banner: BannerConfig,
    val inPlay: InPlayConfig,
    val isDebug: Boolean,
    val amazonEnabled: Boolean,
    val amazonAppId: String?,
)
