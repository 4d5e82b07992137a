package pellevan.saykit.core

/** The remote config as the server sends it (Gson). */
class SdkConfig : SettingsProvider {
    var runtime: RuntimeConfig = RuntimeConfig()
    var ads_settings: AdConfig = AdConfig()
}
