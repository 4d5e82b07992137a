package pellevan.saykit.core

import com.google.gson.JsonObject

/**
 * Reports a failed pending purchase as an sk_iap_error analytics event.
 */
class PendingPurchaseErrorLogger(
    private val sink: PurchaseTracker,
    private val productId: String,
    private val productType: BillingStore,
    private val token: String,
) {
    fun log() {
        val o = JsonObject().apply {
            addProperty("product_id", productId)
            // Ordinal 0 sends the token as purchase_token and ordinal 2 as transaction_id. Any
            // other ordinal sends only product_id.
            when (productType.ordinal) {
                0 -> addProperty("purchase_token", token)
                2 -> addProperty("transaction_id", token)
            }
        }.toString()
        sink.host.analytics().track(
            "sk_iap_error",
            details = o,
            message = "pending purchase failed",
        )
    }
}
