/*
 * Builds the flat JSON event for one ad from its payload and an AdJsonContext. Nullable values are
 * left out when null, and boolean flags are written as 1 only when true, never as 0. An override
 * CPM, when present, replaces the reported one as the effective CPM. The presence of targeting
 * decides where ad_unit_type and pb_cpm_c come from.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlin.math.roundToLong

object AdJsonMapper {

    @JvmStatic
    @JvmName("getEffectiveCpm")
    fun AdPayload.effectiveCpm(): Double = overrideCpm() ?: reportedCpm()

    @JvmStatic
    fun AdPayload.toJson(context: AdJsonContext): JsonObject =
        JsonObject().apply {
            val ecpm = overrideCpm() ?: reportedCpm()
            // CPM is sent as a rounded long in units of 1/100000, so 0.0125 becomes 1250.
            addProperty("cpm", (ecpm * 100_000).roundToLong())
            val fecpm = overrideCpm()
            // When the override is in effect, fcpm flags it and scpm keeps the reported CPM,
            // scaled the same way, so both values reach the event.
            if (fecpm != null) {
                addProperty("fcpm", 1)
                addProperty("scpm", (reportedCpm() * 100_000).roundToLong())
            }
            context.fid?.let { addProperty("fid", it) }
            getAdUnitId()?.let { addProperty("ad_unit_id", it) }

            getCreativeId()?.let { addProperty("creative_id", it) }
            addProperty("network_name", getNetworkName().lowercase())
            getDspName()?.let { addProperty("dsp_name", it) }
            getRevenuePrecision()?.let { addProperty("revenue_precision", it) }
            context.floor?.let { addProperty("floor", it) }
            context.payload?.let { addProperty("payload", it) }
            context.floorIndex?.let { addProperty("floor_index", it) }
            context.timers?.let { timers ->
                add("timers", GsonHelper.instance.toJsonTree(timers, object : TypeToken<List<Timer>>() {}.type))
            }

            if (context.extraLoad == true) {
                addProperty("extra_load", 1)
            }
            if (context.rewarded) {
                addProperty("rewarded", 1)
            }

            context.replace?.let { addProperty("replace", it) }

            if (context.reloaded) {
                addProperty("reloaded", 1)
            }

            // The targeting's unit type takes precedence, and the format is used only when
            // targeting is null or gives none.
            val adUnitType = context.targeting?.adUnitType ?: context.format?.adUnitType()
            adUnitType?.let {
                addProperty("ad_unit_type", it)
            }
            // These coefficients come from the context only without targeting; with targeting,
            // pb_cpm_c is written from targeting instead. A value that equals 1.0 after conversion
            // to Float is treated as neutral and omitted.
            if (context.targeting == null) {
                context.postBidding?.takeIf { it.toFloat() != 1.0f }?.let {
                    addProperty("post_bidding_coef", it.toFloat())
                }
                context.pbCpmC?.takeIf { it.toFloat() != 1.0f }?.let {
                    addProperty("pb_cpm_c", it.toFloat())
                }
            }
            // Unlike the two above, this coefficient is written whether or not targeting is
            // present, still skipping 1.0.
            context.iirCpmC?.takeIf { it.toFloat() != 1.0f }?.let {
                addProperty("iir_cpm_c", it.toFloat())
            }
            context.ads?.let {
                if (it.isNotEmpty()) {
                    // Each network becomes a NetworkEvent through AdRequestFactory, and an empty
                    // list adds no ads key at all.
                    val adsJson = it.map { network -> AdRequestFactory.buildNetworkEvent(network) }
                    val typeToken = object : TypeToken<List<NetworkEvent>>() {}.type
                    add("ads", GsonHelper.instance.toJsonTree(adsJson, typeToken))
                }
            }
            context.priority?.label?.let {
                addProperty("reason", it)
            }
            context.lc?.let { addProperty("lc", it) }
            context.sc?.let { addProperty("sc", it) }
            context.nc?.let { addProperty("nc", it) }
            context.lcIir?.let { addProperty("lc_iir", it) }
            context.scIir?.let { addProperty("sc_iir", it) }
            if (context.cross) {
                addProperty("cross", 1)
            }

            if (context.premium) {
                addProperty("premium", 1)
            }
            addProperty("mt", getNetwork().code)

            context.bannerId?.let { addProperty("banner_id", it) }
            context.adjCpm?.let { addProperty("adj_cpm", it.toLong()) }
            if (context.penaltyTimeout) {
                addProperty("penalty_timeout", 1)
            }
            // Truncated to whole seconds, so 90.9 seconds is sent as 90.
            context.timeSinceBg?.inWholeSeconds?.let { addProperty("time_since_bg", it) }

            if (context.khan) {
                addProperty("khan", 1)
            }
            // o, lt, ft and att are always written when targeting exists, while fb, cf and pbCpmC
            // appear only when non-null.
            context.targeting?.let { targeting ->
                addProperty("o", targeting.o)
                addProperty("lt", targeting.lt)
                addProperty("ft", targeting.ft)
                targeting.fb?.let { addProperty("fb", it) }
                targeting.cf?.let { addProperty("cf", it) }
                targeting.pbCpmC?.let { addProperty("pb_cpm_c", it) }
                addProperty("att", targeting.att)
            }

            context.age?.let { addProperty("age", it) }

            context.cc?.let {
                addProperty("cc", it)
            }
        }
}
