package pellevan.saykit.core

import kotlin.time.Duration

/** A loaded ad with how it was loaded: its fetch, floor, and the loader it came from. */
data class AdInfo(
    @JvmField val payload: AdPayload,
    @JvmField val format: AdFormat,
    @JvmField val position: Int,
    val requestedAt: Duration,
    val loadedAt: Duration,
    @JvmField val price: Float?,
    @JvmField val floorIndex: Int?,
    @JvmField val placementId: String?,
    @JvmField val bidPrice: Float?,
    @JvmField val floorPrice: Float?,
    @JvmField val targeting: WaterfallInfo?,
    @JvmField val isCustom: Boolean = false,
)

/** The loader an ad came from (o, lt, ft, fb, cf, pb_cpm_c, att, tg) for the ad's JSON. */
data class WaterfallInfo(
    @JvmField val o: Int,
    @JvmField val lt: Int,
    @JvmField val ft: Int,
    @JvmField val fb: Double?,
    @JvmField val cf: Double?,
    @JvmField val pbCpmC: Double?,
    @JvmField val att: Int,
    @JvmField val adUnitType: String?,
    @JvmField val sourceName: String? = null,
    @JvmField val index: Int = 0,
)
