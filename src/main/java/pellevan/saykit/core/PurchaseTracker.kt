package pellevan.saykit.core

import com.google.gson.JsonObject

/** The program's analytics, as the purchase parts send to it. */
fun interface EventTracker {
    fun track(event: String, payload: String?, message: String?)
}

fun EventTracker.track(event: String, payload: String?) = track(event, payload, null)

/** The purchase parts' analytics ("BillingTracker"). */
class PurchaseTracker(val host: BillingHost) : ErrorSink {
    override suspend fun reportError(message: String) = trackError(SayPayError(message), OperationType.Purchase, null)

    /** A SayPay error as sk_iap_error, with where it came from and what was being done. */
    override suspend fun trackError(error: SayPayError, operation: OperationType, attemptId: String?) {
        val details = JsonObject().apply {
            addProperty("source", error.source.name)
            addProperty("operation", operation.name)
            attemptId?.let { addProperty("attempt_id", it) }
        }
        host.eventTracker().track("sk_iap_error", details.toString(), error.message)
    }
}
