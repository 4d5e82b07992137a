package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

/**
 * The mediation matrix ("mediations"): the settings of each mediation by its MediationType id, e.g.
 * {"1": {"w": 0}, "2": {"w": 1}}.
 */
class MediationConfig : LinkedHashMap<String, LoadItemSettings>() {
    val itemsRaw: Map<String, LoadItemSettings>
        get() = this
}

/** One mediation's settings: its start row (weight), its parallel loads, its app key. */
class LoadItemSettings(
    @SerializedName("w")
    val weight: Int? = null,
    @SerializedName("pl")
    val parallelLoadsRaw: Int? = null,
    @SerializedName("key")
    val appKey: String? = null,
    @SerializedName("bc")
    val broadcast: BooleanFlag? = null,
    @SerializedName("wr")
    val waterfallReport: BooleanFlag? = null,
)

/** A mediation of the matrix with its settings. */
class LoadItem(val type: MediationType, val settings: LoadItemSettings) {
    override fun toString() = "LoadItem(type=$type, weight=${settings.weight})"
}

/** Banner and native loaders (bnr_l, ntv_l). */
class InlineLoader

/** Placement control: each placement's show probability in percent (0 turns it off). */
class PlacementConfig {
    val placements: Map<String, Int>? = null
}

class BannerNetworkSetting

class OfflineAdConfig

class KhanConfig

class AdReshowConfig

/** The banner and in-play parts of a mediation setup (AdMediationConfig). */
class BannerConfig

class InPlayConfig
