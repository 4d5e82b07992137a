/*
 * Gson model of web shop parameters; both fields may be null.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal data class WebShopParams (
    @SerializedName("external_id") val externalId: String?,
    @SerializedName("context") val context: String?
)
