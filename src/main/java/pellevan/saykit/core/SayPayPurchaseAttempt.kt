/*
 * Gson-mapped purchase attempt; SerializedName fixes the JSON keys, so renaming properties keeps
 * the format.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal data class SayPayPurchaseAttempt(
    @SerializedName("attemptId")
    val attemptId: String,
    @SerializedName("productId")
    val productId: String,
    @SerializedName("productType")
    val productType: ProductType,
)
