/*
 * Holds ad settings that Gson fills from JSON. snake_case properties bind by their own names, and
 * camelCase ones bind through the keys in their SerializedName annotations. Every property has a
 * default, so a key missing from the JSON keeps that default when the instance comes from the
 * no-argument constructor. Clone builds a second instance that starts from the same values.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

/**
 * All properties are public and mutable, so any holder of a reference can change settings. Clone
 * gives a separate top-level copy.
 */
class AdConfig {
    /**
     * These strings default to empty, not null, but their type is nullable. Readers must handle
     * both an empty value and an explicit null coming from the JSON.
     */
    var banner_placement: String? = ""
    var interstitial_placement: String? = ""
    var rewarded_placement: String? = ""
    var bidding_interstitial_placement: String? = ""
    var bidding_rewarded_placement: String? = ""

    /**
     * Switches here are typed Int, not Boolean, so they bind to numeric JSON values. The meaning
     * of each number is decided by the code that reads it.
     */
    var banner_disabled: Int = 0
    var banner_bg_color: String? = ""
    var banner_bg_padding: Int = 0
    var ping_events: String? = ""

    var bidding_enabled: Int = 0

    var bidding_fb_enabled: Int = 0
    var bidding_fb_app: String? = ""
    var bidding_fb_interstitial: String? = ""
    var bidding_fb_rewarded: String? = ""

    var bidding_al_enabled: Int = 0
    var bidding_sp_enabled: Int = 0

    var track_waterfall: Int = 0

    var saymed_enabled: Int = 0
    var saymed_banner_id: String? = ""
    var saymed_interstitial_id: String? = ""
    var saymed_rewarded_id: String? = ""

    var amazon_aps_enabled: Int = 0
    /**
     * Unlike the strings above, these identifiers default to null, so a missing key can be told
     * apart from an empty string.
     */
    var amazon_aps_app_id: String? = null
    var amazon_aps_banner_slot_id: String? = null
    var amazon_aps_banner_leader_slot_id: String? = null
    var amazon_aps_inter_slot_id: String? = null
    var amazon_aps_rewarded_slot_id: String? = null

    var interstitial_timeout: Int = 3

    /**
     * 12 * 60 is fixed at compile time as 720 and is replaced whenever the JSON supplies this key.
     */
    var smart_interstitial_delay: Int = 12 * 60
    var smart_interstitial_max_sessions: Int = 5
    var interstitial_timeout_hidden: Int = 0
    var interstitial_noads_hidden: Int = 0
    var interstitial_autoshow_disabled: Int = 0

    var interstitial_reward_enabled: Int = 1
    var interstitial_reward_times: Int = 0
    var interstitial_reward_timeout: Int = 5

    var iir_empty_fill: Int = 0
    var iir_second_timeout: Int = 0
    var iir_premium: Int = 0

    var srv_interstitial_payload: String? = null
    var srv_rewarded_payload: String? = null

    var tiktok_id: String? = null
    var tiktok_appId: String? = null
    var amed_data: Int = 0
    var cross_ad_unit_ad_enabled: Int = 0
    var sk_interstitial_popup_enabled: Int = 1
    var sk_interstitial_popup_delay: Int = 5

    var inplay_id: String? = null
    var inplay_ads_count: Int = 5
    var inplay_refresh_timeout: Int = 15
    var cross_refresh_timeout: Int = 15
    /**
     * A Float defaulting to 1f, so a fractional JSON number such as 0.5 binds here directly.
     */
    var inplay_coef: Float = 1f

    /**
     * The JSON key is the plural "mediations" while the property name is singular. The property is
     * non-null and starts as a fresh MediationConfig.
     */
    @SerializedName(value = "mediations")
    var mediation: MediationConfig = MediationConfig()

    /**
     * The short keys below (int_l, rew_l, int_fs, rew_fs, bnr_l, ntv_l) are what the JSON must
     * contain. Renaming a Kotlin property does not change the key it binds to. Each of these stays
     * null when its key is absent.
     */
    @SerializedName(value = "int_l")
    var interstitialLoaders: List<AdFullscreenLoaderConfig>? = null

    @SerializedName(value = "rew_l")
    var rewardedLoaders: List<AdFullscreenLoaderConfig>? = null

    @SerializedName(value = "int_fs")
    var interstitialFetcher: FullscreenFetcher? = null

    @SerializedName(value = "rew_fs")
    var rewardedFetcher: FullscreenFetcher? = null

    @SerializedName(value = "bnr_l")
    var bannerLoaders: List<InlineLoader>? = null

    @SerializedName(value = "ntv_l")
    var nativeLoaders: List<InlineLoader>? = null

    /**
     * A nullable Int, so a missing key (null) stays distinct from an explicit 0.
     */
    @SerializedName("placement_control")
    var placementControl: Int? = null

    @SerializedName("placement_config")
    var placementConfig: PlacementConfig? = null

    @SerializedName("banner_media_content_enabled")
    var bannerMediaContentEnabled = 1

    @SerializedName(value = "network_settings")
    var networkSettings: List<AdFullscreenNetworkConfig>? = null

    @SerializedName(value = "banner_network_settings")
    var bannerNetworkSettings: List<BannerNetworkSetting>? = null

    @SerializedName(value = "offline_ad_config")
    var offlineAdConfig: OfflineAdConfig? = null

    @SerializedName(value = "khan_config")
    var khanConfig: KhanConfig? = null

    @SerializedName("ad_reshow_config")
    var adReshowConfig: AdReshowConfig? = null

    /**
     * Makes a shallow copy by assigning each property of a new AdConfig from this one. Strings and
     * numbers are immutable, so for them this works as a full copy. Nested objects and lists are
     * shared by reference, so changing a field inside one of them shows in both instances.
     * Reassigning a property on the copy affects only the copy.
     */
    fun Clone(): AdConfig {
        // The copy starts from the no-argument constructor. Any property left out of the
        // assignments below would keep its declared default instead of this instance's value, so a
        // newly added property must also be added here.
        val copy = AdConfig()
        copy.banner_placement = banner_placement
        copy.interstitial_placement = interstitial_placement
        copy.rewarded_placement = rewarded_placement
        copy.bidding_interstitial_placement = bidding_interstitial_placement
        copy.bidding_rewarded_placement = bidding_rewarded_placement

        copy.banner_disabled = banner_disabled
        copy.banner_bg_color = banner_bg_color
        copy.banner_bg_padding = banner_bg_padding

        copy.ping_events = ping_events

        copy.bidding_enabled = bidding_enabled

        copy.bidding_fb_enabled = bidding_fb_enabled
        copy.bidding_fb_app = bidding_fb_app
        copy.bidding_fb_interstitial = bidding_fb_interstitial
        copy.bidding_fb_rewarded = bidding_fb_rewarded

        copy.bidding_al_enabled = bidding_al_enabled
        copy.bidding_sp_enabled = bidding_sp_enabled

        copy.track_waterfall = track_waterfall

        copy.saymed_enabled = saymed_enabled
        copy.saymed_banner_id = saymed_banner_id
        copy.saymed_interstitial_id = saymed_interstitial_id
        copy.saymed_rewarded_id = saymed_rewarded_id

        copy.amazon_aps_enabled = amazon_aps_enabled
        copy.amazon_aps_app_id = amazon_aps_app_id
        copy.amazon_aps_banner_slot_id = amazon_aps_banner_slot_id
        copy.amazon_aps_banner_leader_slot_id = amazon_aps_banner_leader_slot_id
        copy.amazon_aps_inter_slot_id = amazon_aps_inter_slot_id
        copy.amazon_aps_rewarded_slot_id = amazon_aps_rewarded_slot_id

        copy.interstitial_timeout = interstitial_timeout
        copy.interstitial_timeout_hidden = interstitial_timeout_hidden
        copy.interstitial_noads_hidden = interstitial_noads_hidden
        copy.interstitial_autoshow_disabled = interstitial_autoshow_disabled

        copy.smart_interstitial_delay = smart_interstitial_delay
        copy.smart_interstitial_max_sessions = smart_interstitial_max_sessions

        copy.interstitial_reward_enabled = interstitial_reward_enabled
        copy.interstitial_reward_times = interstitial_reward_times
        copy.interstitial_reward_timeout = interstitial_reward_timeout

        copy.iir_empty_fill = iir_empty_fill
        copy.iir_second_timeout = iir_second_timeout
        copy.iir_premium = iir_premium

        copy.srv_interstitial_payload = srv_interstitial_payload
        copy.srv_rewarded_payload = srv_rewarded_payload

        copy.tiktok_id = tiktok_id
        copy.tiktok_appId = tiktok_appId
        copy.amed_data = amed_data
        copy.cross_ad_unit_ad_enabled = cross_ad_unit_ad_enabled
        copy.sk_interstitial_popup_enabled = sk_interstitial_popup_enabled
        copy.sk_interstitial_popup_delay = sk_interstitial_popup_delay
        copy.inplay_id = inplay_id
        copy.inplay_ads_count = inplay_ads_count
        copy.inplay_refresh_timeout = inplay_refresh_timeout
        copy.cross_refresh_timeout = cross_refresh_timeout
        copy.inplay_coef = inplay_coef
        // From here on, references are copied and the objects behind them are not. For example,
        // the loader lists are the same list objects in both instances.
        copy.mediation = mediation
        copy.interstitialLoaders = interstitialLoaders
        copy.rewardedLoaders = rewardedLoaders
        copy.interstitialFetcher = interstitialFetcher
        copy.rewardedFetcher = rewardedFetcher
        copy.bannerLoaders = bannerLoaders
        copy.nativeLoaders = nativeLoaders
        copy.placementControl = placementControl
        copy.placementConfig = placementConfig
        copy.bannerMediaContentEnabled = bannerMediaContentEnabled
        copy.networkSettings = networkSettings
        copy.bannerNetworkSettings = bannerNetworkSettings
        copy.offlineAdConfig = offlineAdConfig
        copy.khanConfig = khanConfig
        copy.adReshowConfig = adReshowConfig
        return copy
    }
}
