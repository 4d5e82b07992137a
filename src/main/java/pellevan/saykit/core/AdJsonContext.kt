package pellevan.saykit.core

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlin.time.Duration

/** What an ad's event JSON says besides the ad itself (AdJsonMapper.toJson). */
data class AdJsonContext(
    val rewarded: Boolean,
    val replace: String?,
    val fid: Int?,
    val floor: Float?,
    val payload: String?,
    val floorIndex: Int?,
    val timers: List<Timer>?,
    val extraLoad: Boolean?,
    val format: AdFormat?,
    val postBidding: Float?,
    val pbCpmC: Float?,
    val adjCpm: Long?,
    val iirCpmC: Float?,
    val khan: Boolean,
    val ads: List<AdInfo>?,
    val priority: PriorityMode?,
    val lc: Int?,
    val sc: Int?,
    val nc: Int?,
    val lcIir: Int?,
    val scIir: Int?,
    val cross: Boolean,
    val premium: Boolean,
    val bannerId: String?,
    val penaltyTimeout: Boolean,
    val targeting: WaterfallInfo?,
    val reloaded: Boolean,
    val age: Long?,
    val cc: Int?,
) {
    /** Time since the app went to the background, set by a show. */
    var timeSinceBg: Duration? = null
}

typealias JsonContext = AdJsonContext

/** A named time of an ad's show. */
data class Timer(val name: String, val ms: Long)

/** Another ready ad, as listed in an ad's event JSON. */
data class NetworkEvent(
    @SerializedName("network_name") val networkName: String,
    @SerializedName("cpm") val cpm: Long,
    @SerializedName("source") val sourceName: String?,
    @SerializedName("mt") val networkId: Int,
    @SerializedName("floor") val price: Float?,
    @SerializedName("post_bidding_coef") val bidPrice: Float?,
    @SerializedName("fid") val position: Int?,
    @SerializedName("index") val targetingIndex: Int?,
    @SerializedName("ad_unit_id") val adUnitId: String?,
)

/** A shown ad as the show events report it. */
data class AdRecord(
    val cpm: Long,
    val networkName: String,
    val sourceName: String,
    val networkId: Int,
    val price: Float?,
    val bidPrice: Float?,
    val adType: String,
    val configCpm: Long?,
    val multipliedCpm: Long?,
    val position: Int,
) {
    /** The shown ad itself, for the show events (not part of the record's JSON). */
    @Transient
    lateinit var data: AdPayload
}

/** The program's Gson. */
object GsonHelper {
    val instance: Gson
        get() = ServiceLocator.appContainer.value.gson.value
}
