package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

/** The remote config's "runtime" flags; a missing key keeps its default. Flags are 1 for on. */
class RuntimeConfig {
    /** Event name to 0 (blocked) or another value (allowed whatever its level). */
    var analytic_log_filter: Map<String, Int>? = null
    /** Highest LogLevel number sent. */
    var analytic_log_level: Int = LogLevel.Verbose.level
    var sk_lazy_mediation: Int = 0
    var disable_interstitial_lost: Int = 0
    var disable_ad_overlap_check: Int = 0
    var disable_firebase_ad_impression: Int = 0
    var firebase_ad_impression_full_data: Int = 0
    var ads_free_memory_check_enabled: Int = 0
    var ads_free_memory_count: Int = 0
    var disable_no_fill_events: Int = 0
    var disable_fb_purchase_manager: Int = 0
    var fb_purchase_iap_revenue: Int = 0
    var fb_purchase_ads_revenue: Int = 0
    var fb_purchase_ads_revenue_session: Int = 0
    var waterfall_check: Int = 0
    var saypay_env: String? = null
    var sk_ofw_type: String? = null
    @SerializedName("gdpr_timestamp")
    var gdprTimestamp: Int = 0

    var gdpr_privacy_url: String? = null
}
