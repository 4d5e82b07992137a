package pellevan.saykit.core

/** The remote config: [current] holds the last one the server sent, or the defaults. */
object RemoteConfig {
    @JvmField
    @Volatile
    var current: SdkConfig = SdkConfig()
}

/** The remote config as the server sends it (Gson). */
class SdkConfig {
    var runtime: RuntimeConfig = RuntimeConfig()
    var ads_settings: AdConfig = AdConfig()
}

/** The remote config's "runtime" flags; a missing key keeps its default. Flags are 1 for on. */
class RuntimeConfig {
    var sk_lazy_mediation: Int = 0
    var disable_no_fill_events: Int = 0
    var waterfall_check: Int = 0
}
