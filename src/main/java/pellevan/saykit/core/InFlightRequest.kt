package pellevan.saykit.core

import kotlin.time.Duration

/** A load request sent to an adapter for one floor of an attempt's waterfall. */
internal data class InFlightRequest(
    val step: AdFullscreenAttemptStep,
    val token: Int,
    val requestedAt: Duration,
) {
    /** This floor's price, none for a request without floors. */
    fun price(): Double? = step.plan.prices.getOrNull(step.floorIndex)

    fun format(): AdFormat = if (price() == null) BaseFormat else FloorFormat
}

/** An attempt's floors, with the reference ad's CPM and scale they came from. */
internal data class AdPlan(
    val prices: List<Double>,
    val baseCpm: Double?,
    val factor: Double?,
    val info: AdInfo?,
)

/** What an adapter gets to load: the request id, the floor price, metadata and an Amazon bid. */
internal data class TokenRequest(
    val requestId: Int,
    val floorPrice: Double?,
    val metadata: AdDebugPayload,
    val amazonResult: AmazonPayload?,
)

internal typealias AdLoadRequest = TokenRequest

internal typealias AdMetadata = AdDebugPayload

/** The request's format and floor, attached to the ad it loads. */
internal data class AdDebugPayload(val format: AdFormat, val price: Float?)

/** An Amazon bid result handed to the mediation. */
internal sealed interface AmazonPayload {
    val value: String
}

internal data class AmazonAdResponse(override val value: String) : AmazonPayload

internal data class AmazonAdError(override val value: String) : AmazonPayload

/** How an ad was requested: without a floor, at a floor, or offline; [name] is its source name when set. */
sealed class AdFormat(private val typeName: String) {
    open val name: String? = null

    fun typeName(): String = typeName

    fun adUnitType(): String = typeName
}

object BaseFormat : AdFormat("base")

object FloorFormat : AdFormat("floor")

object OfflineFormat : AdFormat("offline")
