/*
 * Describes one fullscreen ad loader entry read from JSON through Gson's short serialized keys. It
 * stores the raw values and derives the effective settings from them. Raw codes such as load type,
 * wait-for mode and floor type are resolved by matching each enum entry's code, with a default
 * when nothing matches. Numeric limits and delays treat null or non-positive values as unset, and
 * flag-based getters treat a null flag as false. Equality, hashing and the string form cover the
 * raw stored properties, not the derived ones.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

class AdFullscreenLoaderConfig(
    @SerializedName("id")
    val id: String,

    @SerializedName("mt")
    val mediationType: MediationType,

    @SerializedName("o")
    val order: Int,

    @SerializedName("d")
    val disabled: BooleanFlag? = null,

    @SerializedName("floor")
    val floors: List<Double>? = null,

    @SerializedName("dl")
    val floorDelay: Long? = null,

    @SerializedName("sdl")
    val startDelay: Long? = null,

    @SerializedName("sba")
    val skipByAd: List<String>? = null,

    @SerializedName("sbat")
    val skipDifferentMediation: BooleanFlag? = null,

    @SerializedName("amz")
    val amazonEnabled: BooleanFlag? = null,

    @SerializedName("bcf")
    val badCpmFilter: BooleanFlag? = null,

    @SerializedName("bcfc")
    val badCpmFilterCoefficient: Long? = null,

    @SerializedName("bcfn")
    val badCpmFilterNetworks: List<String>? = null,

    @SerializedName("lt")
    val loadTypeRaw: Int? = null,

    @SerializedName("cdl")
    val cycleDelayRaw: Long? = null,

    @SerializedName("sb")
    val skippedBy: List<String>? = null,

    @SerializedName("wf")
    val waitFor: List<String>? = null,

    @SerializedName("wfm")
    val waitForModeRaw: Int? = null,

    @SerializedName("to")
    val timeoutSeconds: Int? = null,

    @SerializedName("mxl")
    val maxLoads: Int? = null,

    @SerializedName("mxs")
    val maxShows: Int? = null,

    @SerializedName("ft")
    val floorTypeRaw: Int? = null,

    @SerializedName("cf")
    val coefficients: List<Double>? = null,

    @SerializedName("fsrc")
    val floorSource: List<String>? = null,

    @SerializedName("fi")
    val forceImpression: BooleanFlag? = null,

    @SerializedName("tg")
    val tag: String? = null,
) {
    // Matches loadTypeRaw against each LoaderMode code; a null or unknown code yields Row, so a
    // config without "lt" loads in Row mode.
    fun getLoadType(): LoaderMode = LoaderMode.entries.firstOrNull { value ->
        value.code == loadTypeRaw
    } ?: LoaderMode.Row

    // True only for Cycle or CycleOnce; any other resolved mode, including the Row fallback, is
    // not cycling.
    val isCycling: Boolean
        get() {
            return getLoadType() == LoaderMode.Cycle || getLoadType() == LoaderMode.CycleOnce
        }

    // Null, zero or negative raw delays fall back to 1000 ms, while 250 stays 250.
    fun getCycleDelayMillis(): Long {
        return cycleDelayRaw?.takeIf { it > 0 } ?: 1000L
    }

    // Resolved again on each read; a missing or unknown code gives AnyResult.
    val waitForMode: WaitForMode
        get() {
            return WaitForMode.entries.firstOrNull { value ->
                value.code == waitForModeRaw
            } ?: WaitForMode.AnyResult
        }

    // Converts seconds to milliseconds as a Long, so 5 gives 5000; null, zero or a negative value
    // gives null.
    fun getTimeoutMillis() = timeoutSeconds?.takeIf { it > 0 }?.let { it * 1000L }

    // A null, zero or negative limit never counts as reached; with maxLoads 3, a loads value of 3
    // or more returns true.
    fun isMaxLoadsReached(loads: Int) = maxLoads?.let { max -> max > 0 && loads >= max } ?: false

    // Same rule as the load limit, applied to the show count.
    fun isMaxShowsReached(shows: Int) = maxShows?.let { max -> max > 0 && shows >= max } ?: false

    // A null or unmatched floor type code resolves to Fixed.
    fun getFloorType(): FloorType = FloorType.entries.firstOrNull { value ->
        floorTypeRaw?.let { it == value.code } ?: false
    } ?: FloorType.Fixed

    // Non-positive coefficients are replaced by 1.0, so [2.0, -1.0, 0.0] becomes [2.0, 1.0, 1.0];
    // an empty or missing list counts as absent.
    fun getCoefficientList(): List<Double> {
        val result = this.coefficients?.let { list ->
            if (list.isNotEmpty()) {
                list.map {
                    if (it > 0) it else 1.0
                }
            } else {
                null
            }
        }

        return when {
            result != null -> result
            // Without usable coefficients, the Last, Max and Min floor types still get a single
            // neutral factor of 1.0, while every other type gets an empty list.
            getFloorType() == FloorType.Last || getFloorType() == FloorType.Max || getFloorType() == FloorType.Min -> listOf(
                1.0
            )

            else -> emptyList()
        }
    }

    // A missing flag reads as enabled.
    val isDisabled: Boolean
        get() {
            return disabled?.value ?: false
        }

    // A missing flag reads as false, the same rule isAmazonEnabled uses.
    val isForceImpression: Boolean
        get() = forceImpression?.value == true

    // Compares every constructor property field by field, with lists compared by content; a
    // property added to the constructor must be added here and in hashCode to keep the two
    // consistent.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdFullscreenLoaderConfig) return false

        if (id != other.id) return false
        if (mediationType != other.mediationType) return false
        if (order != other.order) return false
        if (disabled != other.disabled) return false
        if (floors != other.floors) return false
        if (floorDelay != other.floorDelay) return false
        if (startDelay != other.startDelay) return false
        if (skipByAd != other.skipByAd) return false
        if (skipDifferentMediation != other.skipDifferentMediation) return false
        if (amazonEnabled != other.amazonEnabled) return false
        if (badCpmFilter != other.badCpmFilter) return false
        if (badCpmFilterCoefficient != other.badCpmFilterCoefficient) return false
        if (badCpmFilterNetworks != other.badCpmFilterNetworks) return false
        if (loadTypeRaw != other.loadTypeRaw) return false
        if (cycleDelayRaw != other.cycleDelayRaw) return false
        if (skippedBy != other.skippedBy) return false
        if (waitFor != other.waitFor) return false
        if (waitForModeRaw != other.waitForModeRaw) return false
        if (timeoutSeconds != other.timeoutSeconds) return false
        if (maxLoads != other.maxLoads) return false
        if (maxShows != other.maxShows) return false
        if (floorTypeRaw != other.floorTypeRaw) return false
        if (coefficients != other.coefficients) return false
        if (floorSource != other.floorSource) return false
        if (forceImpression != other.forceImpression) return false
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same properties equals checks with a multiplier of 31, and each null property
        // contributes 0.
        var result = id.hashCode()
        result = 31 * result + mediationType.hashCode()
        result = 31 * result + order
        result = 31 * result + (disabled?.hashCode() ?: 0)
        result = 31 * result + (floors?.hashCode() ?: 0)
        result = 31 * result + (floorDelay?.hashCode() ?: 0)
        result = 31 * result + (startDelay?.hashCode() ?: 0)
        result = 31 * result + (skipByAd?.hashCode() ?: 0)
        result = 31 * result + (skipDifferentMediation?.hashCode() ?: 0)
        result = 31 * result + (amazonEnabled?.hashCode() ?: 0)
        result = 31 * result + (badCpmFilter?.hashCode() ?: 0)
        result = 31 * result + (badCpmFilterCoefficient?.hashCode() ?: 0)
        result = 31 * result + (badCpmFilterNetworks?.hashCode() ?: 0)
        result = 31 * result + (loadTypeRaw?.hashCode() ?: 0)
        result = 31 * result + (cycleDelayRaw?.hashCode() ?: 0)
        result = 31 * result + (skippedBy?.hashCode() ?: 0)
        result = 31 * result + (waitFor?.hashCode() ?: 0)
        result = 31 * result + (waitForModeRaw?.hashCode() ?: 0)
        result = 31 * result + (timeoutSeconds?.hashCode() ?: 0)
        result = 31 * result + (maxLoads?.hashCode() ?: 0)
        result = 31 * result + (maxShows?.hashCode() ?: 0)
        result = 31 * result + (floorTypeRaw?.hashCode() ?: 0)
        result = 31 * result + (coefficients?.hashCode() ?: 0)
        result = 31 * result + (floorSource?.hashCode() ?: 0)
        result = 31 * result + (forceImpression?.hashCode() ?: 0)
        result = 31 * result + (tag?.hashCode() ?: 0)
        return result
    }

    val isAmazonEnabled: Boolean
        get() = amazonEnabled?.value == true

    // Shows raw values only, so derived settings such as the resolved load type do not appear.
    override fun toString(): String {
        return "AdFullscreenLoaderConfig(id=$id, mediationType=$mediationType, order=$order, disabled=$disabled, floors=$floors, floorDelay=$floorDelay, startDelay=$startDelay, skipByAd=$skipByAd, skipDifferentMediation=$skipDifferentMediation, amazonEnabled=$amazonEnabled, badCpmFilter=$badCpmFilter, badCpmFilterCoefficient=$badCpmFilterCoefficient, badCpmFilterNetworks=$badCpmFilterNetworks, loadTypeRaw=$loadTypeRaw, cycleDelayRaw=$cycleDelayRaw, skippedBy=$skippedBy, waitFor=$waitFor, waitForModeRaw=$waitForModeRaw, timeoutSeconds=$timeoutSeconds, maxLoads=$maxLoads, maxShows=$maxShows, floorTypeRaw=$floorTypeRaw, coefficients=$coefficients, floorSource=$floorSource, forceImpression=$forceImpression, tag=$tag)"
    }
}
