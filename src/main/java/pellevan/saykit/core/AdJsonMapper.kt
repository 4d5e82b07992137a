package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlin.math.roundToLong

object AdJsonMapper {

    /**
     * The override CPM, when present, wins over the reported one.
     */
    @JvmStatic
    @JvmName("getEffectiveCpm")
    fun AdPayload.effectiveCpm(): Double = overrideCpm() ?: reportedCpm()

    @JvmStatic
    fun AdPayload.toJson(dependencies: AdJsonContext): JsonObject =
        JsonObject().apply {
            val ecpm = overrideCpm() ?: reportedCpm()
            // CPM is sent as an integer scaled by 100,000, for example 0.0123 becomes 1230.
            addProperty("cpm", (ecpm * 100_000).roundToLong())
            val fecpm = overrideCpm()
            // With an override, fcpm=1 marks it, and scpm keeps the reported value with the same
            // scaling.
            if (fecpm != null) {
                addProperty("fcpm", 1)
                val secpm = reportedCpm()
                addProperty("scpm", (secpm * 100_000).roundToLong())
            }
            dependencies.fid?.let { addProperty("fid", it) }
            getAdUnitId()?.let { addProperty("ad_unit_id", it) }

            getCreativeId()?.let { addProperty("creative_id", it) }
            addProperty("network_name", getNetworkName().lowercase())
            getDspName()?.let { addProperty("dsp_name", it) }
            getRevenuePrecision()?.let { addProperty("revenue_precision", it) }
            dependencies.floor?.let { addProperty("floor", it) }
            dependencies.payload?.let { addProperty("payload", it) }
            dependencies.floorIndex?.let { addProperty("floor_index", it) }
            dependencies.timers?.let { timers ->
                add("timers", GsonHelper.instance.toJsonTree(timers, object : TypeToken<List<Timer>>() {}.type))
            }

            // Boolean flags are written as 1 only when true; an absent key means false.
            if (dependencies.extraLoad == true) {
                addProperty("extra_load", 1)
            }
            if (dependencies.rewarded) {
                addProperty("rewarded", 1)
            }

            dependencies.replace?.let { addProperty("replace", it) }

            if (dependencies.reloaded) {
                addProperty("reloaded", 1)
            }

            // Targeting's ad unit type takes precedence over the one derived from format.
            val adUnitType = dependencies.targeting?.adUnitType ?: dependencies.format?.adUnitType()
            adUnitType?.let {
                addProperty("ad_unit_type", it)
            }
            // With targeting present, pb_cpm_c is taken from targeting instead of from these
            // coefficients.
            if (dependencies.targeting == null) {
                // A coefficient equal to 1.0 after Float conversion is omitted.
                dependencies.postBidding?.takeIf { it.toFloat() != 1.0f }?.let {
                    addProperty("post_bidding_coef", it.toFloat())
                }
                dependencies.pbCpmC?.takeIf { it.toFloat() != 1.0f }?.let {
                    addProperty("pb_cpm_c", it.toFloat())
                }
            }
            dependencies.iirCpmC?.takeIf { it.toFloat() != 1.0f }?.let {
                addProperty("iir_cpm_c", it.toFloat())
            }
            dependencies.ads?.let {
                // An empty ads list omits the key entirely.
                if (it.isNotEmpty()) {
                    val adsJson = it.map { network -> AdRequestFactory.buildNetworkEvent(network) }
                    val typeToken = object : TypeToken<List<NetworkEvent>>() {}.type
                    add("ads", GsonHelper.instance.toJsonTree(adsJson, typeToken))
                }
            }
            dependencies.priority?.label?.let {
                addProperty("reason", it)
            }
            dependencies.lc?.let { addProperty("lc", it) }
            dependencies.sc?.let { addProperty("sc", it) }
            dependencies.nc?.let { addProperty("nc", it) }
            dependencies.lcIir?.let { addProperty("lc_iir", it) }
            dependencies.scIir?.let { addProperty("sc_iir", it) }
            if (dependencies.cross) {
                addProperty("cross", 1)
            }

            if (dependencies.premium) {
                addProperty("premium", 1)
            }
            addProperty("mt", getNetwork().code)

            dependencies.bannerId?.let { addProperty("banner_id", it) }
            dependencies.adjCpm?.let { addProperty("adj_cpm", it.toLong()) }
            if (dependencies.penaltyTimeout) {
                addProperty("penalty_timeout", 1)
            }
            // Whole seconds, truncated, for example 90.7 s is sent as 90.
            dependencies.timeSinceBg?.inWholeSeconds?.let { addProperty("time_since_bg", it) }

            if (dependencies.khan) {
                addProperty("khan", 1)
            }
            dependencies.targeting?.let { targeting ->
                addProperty("o", targeting.o)
                addProperty("lt", targeting.lt)
                addProperty("ft", targeting.ft)
                targeting.fb?.let { addProperty("fb", it) }
                targeting.cf?.let { addProperty("cf", it) }
                targeting.pbCpmC?.let { addProperty("pb_cpm_c", it) }
                addProperty("att", targeting.att)
            }

            dependencies.age?.let { addProperty("age", it) }

            dependencies.cc?.let {
                addProperty("cc", it)
            }
        }
}
