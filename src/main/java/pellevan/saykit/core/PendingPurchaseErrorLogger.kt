package pellevan.saykit.core

import com.google.gson.JsonObject

/**
 * Reports a failed pending purchase as an sk_iap_error analytics event.
 */
class PendingPurchaseErrorLogger(
    private val tracker: PurchaseTracker,
    private val productId: String,
    private val store: BillingStore,
    private val token: String,
) {
    fun log() {
        val details = JsonObject().apply {
            addProperty("product_id", productId)
            // Google sends the token as purchase_token and SayPay as transaction_id. Any other
            // store sends only product_id.
            when (store.ordinal) {
                BillingStore.Google.ordinal -> addProperty("purchase_token", token)
                BillingStore.SayPay.ordinal -> addProperty("transaction_id", token)
            }
        }.toString()
        tracker.host.analytics().track(
            "sk_iap_error",
            details = details,
            message = "pending purchase failed",
        )
    }
}
