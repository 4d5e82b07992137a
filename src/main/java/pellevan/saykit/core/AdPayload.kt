package pellevan.saykit.core

import org.json.JSONObject

/** A network's ad: where it came from and what it pays. */
interface AdPayload {
    val payload: JSONObject?
    val bidder: Bidder?
    val dspName: String?
    val network: AdRequestKey
    val networkPlacement: String
    val revenue: Double
    val placement: String?
    val revenueUsd: Double?
    val adUnitId: String
    val creativeId: String?
    val networkName: String
    val revenuePrecision: String?

    fun updateRevenue(revenue: Double, revenuePrecision: String?)

    /** A CPM set for the ad instead of the reported one. */
    fun overrideCpm(): Double? = null

    fun reportedCpm(): Double = revenue

    /** The override CPM when set, else the reported one. */
    fun effectiveCpm(): Double = overrideCpm() ?: reportedCpm()
}

/** The bidder of a bidding ad. */
class Bidder
