/*
 * Holds one ad network's fullscreen-ad settings, read from JSON through Gson field names, and
 * decides whether the entry applies to a given network, mediation and ad type. isEnabledFor builds
 * on matchesMediation and adds the ad type check.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

data class AdFullscreenNetworkConfig(
    @SerializedName("network") val network: String? = null,
    @SerializedName("mts") val mediations: List<MediationType>? = null,
    @SerializedName("types") val adTypes: List<Int>? = null,
    @SerializedName("cpm_c") val cpmCoefficient: Float? = null,
    @SerializedName("penalty_timeout") val penaltyTimeout: Int? = null,
    @SerializedName("pb_cpm_c") val postBidCpmCoefficient: Float? = null,
    @SerializedName("iir_cpm_c") val iirCpmCoefficient: Float? = null,
    @SerializedName("inter_close_time") val interCloseTime: Int? = null,
    @SerializedName("rew_close_time") val rewCloseTime: Int? = null,
) {
    // Case insensitive check if the network names match and the mediation is listed
    fun matchesMediation(
        adNetwork: String,
        mediation: MediationType,
    ) : Boolean {
        // A null network, or a null mediations list, returns false. Names match if either contains
        // the other, ignoring case. For example, adNetwork "FooMax" with network "foo" matches
        // through the first clause.
        return (adNetwork.contains(network ?: return false, ignoreCase = true) // ad network contains configured network
            || network.contains(adNetwork, ignoreCase = true)) // configured network contains ad network
            && (mediations ?: emptyList()).contains(mediation)
    }

    fun isEnabledFor(
        adNetwork: String,
        mediation: MediationType,
        adType: AdType,
    ): Boolean {
        // A null adTypes list disables every type. Otherwise the type's numeric id must be listed.
        return matchesMediation(adNetwork, mediation) &&
               (adTypes ?: emptyList()).contains(adType.id)
    }
}
