/*
 * Gson model of live-updates data, a timer config plus command hashes, whose defaults fill keys
 * absent from the JSON.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal data class LiveUpdatesData(
    @SerializedName("config") val config: Config = Config(),
    @SerializedName("commandHashes") val hashes: List<String> = listOf(),
) {
    internal data class Config(
        @SerializedName("timer") val timer: Timeout = Timeout.ZERO,
    )
}
