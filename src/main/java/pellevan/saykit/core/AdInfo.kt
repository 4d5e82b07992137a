package pellevan.saykit.core

import kotlin.time.Duration

/** A loaded ad with how it was loaded. */
data class AdInfo(
    @JvmField val payload: AdPayload,
    @JvmField val format: AdFormat,
    @JvmField val fid: Int,
    val requestedAt: Duration,
    val loadedAt: Duration,
    @JvmField val price: Float?,
    @JvmField val floorIndex: Int?,
    @JvmField val placementId: String?,
    @JvmField val coefficient: Float?,
    @JvmField val factor: Float?,
    @JvmField val waterfall: WaterfallInfo,
    @JvmField val reloaded: Boolean = false,
)

/** The loader and attempt an ad came from. */
data class WaterfallInfo(
    val order: Int,
    val loadType: Int,
    val floorType: Int,
    val baseCpm: Double?,
    val coefficient: Double?,
    val factor: Double?,
    val attempt: Int,
    val tag: String?,
)
