package pellevan.saykit.core

import com.google.gson.JsonObject

/** The purchase parts' analytics ("BillingTracker"). */
class PurchaseTracker(val host: BillingHost) : ErrorSink {
    /** A purchase: Adjust, Firebase, Facebook (by the remote flags) and iap_sdk_event. */
    fun trackGeneralPurchase(
        price: Float, currency: String, transactionId: String, adjustIapToken: String?, attemptId: String?,
        quantity: Int, offstorePayment: Boolean,
    ) = PurchaseTrackingLambda(this, price, currency, transactionId, adjustIapToken, attemptId, quantity, offstorePayment).invoke()

    fun trackGoogleReward(productId: String, json: String, signature: String) =
        TrackGoogleReward(this, productId, json, signature)()

    fun trackPendingPurchaseError(productId: String, store: BillingStore, token: String) =
        PendingPurchaseErrorLogger(this, productId, store, token).log()

    override suspend fun reportError(message: String) = trackError(SayPayError(message), OperationType.Purchase, null)

    override suspend fun trackError(error: SayPayError, operation: OperationType, attemptId: String?) =
        trackError(error, operation.name, attemptId)

    /** A SayPay error as sk_iap_error, with where it came from and what was being done. */
    fun trackError(error: SayPayError, operation: String, attemptId: String?) {
        val details = JsonObject().apply {
            addProperty("source", error.source.name)
            addProperty("operation", operation)
            attemptId?.let { addProperty("attempt_id", it) }
        }
        host.analytics().track("sk_iap_error", details = details.toString(), message = error.message)
    }
}
