/*
 * Logs and sends an sk_iap_reward analytics event whose details hold the purchase json, signature
 * and product id.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject

internal class TrackGoogleReward(
    private val tracker: PurchaseTracker,
    private val productId: String,
    private val json: String,
    private val signature: String
) {
    operator fun invoke() {
        DebugLog.log(tracker.host.logger(), "BillingTracker", "trackGoogleReward", "productId=$productId")

        val data = JsonObject()
        data.addProperty("json", json)
        data.addProperty("product_id", productId)
        data.addProperty("signature", signature)
        // productId fills both product_id and store_product_id.
        data.addProperty("store_product_id", productId)

        // details receives the serialized JSON string rather than the object.
        tracker.host.analytics().track(
            "sk_iap_reward",
            details = data.toString()
        )
    }
}
