/*
 * Reports one purchase to several analytics sinks in order: a debug log, an Adjust revenue event,
 * a Firebase inapp_purchase event, Facebook purchase logging gated by remote config flags, and an
 * iap_sdk_event with JSON details. Adjust, Firebase and Facebook receive quantity times unit
 * price.
 */
package pellevan.saykit.core

import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.gson.JsonObject

internal class PurchaseTrackingLambda(
    private val host: PurchaseTracker,
    private val price: Float,
    private val currency: String,
    private val transactionId: String,
    private val adjustIapToken: String?,
    private val attemptId: String?,
    private val quantity: Int,
    private val offstorePayment: Boolean,
) {
    fun invoke() {
        DebugLog.log(
            host.host.logger(),
            "BillingTracker",
            "trackGeneralPurchase",
            "price=$price, currency=$currency, transactionId=$transactionId, adjustIapToken=$adjustIapToken, attemptId=$attemptId"
        )
        // For example, quantity 3 at price 0.99 gives 2.97; a quantity of 0 gives 0, and the
        // Firebase value below is then left out.
        val totalPrice = quantity * price
        if (adjustIapToken != null && AttributionSettings.provider == "adjust") {
            // Resolves the Adjust tracker before the event is sent
            ServiceLocator.adjustTracker
            val event = AdjustEvent(adjustIapToken)
            event.setOrderId(transactionId)
            event.setRevenue(totalPrice.toDouble(), currency)
            Adjust.trackEvent(event)
        }
        val bundle = Bundle().apply {
            putString("currency", currency)
            // Firebase gets a value only for a nonzero total; currency is always sent.
            if (totalPrice != 0f) {
                putFloat("value", totalPrice)
            }
        }
        ServiceLocator.firebaseAnalyticsTracker.firebaseAnalytics.logEvent("inapp_purchase", bundle)
        // A flag value of 1 skips all Facebook logging; any other value, including 0, lets it run.
        if (RemoteConfig.current.runtime.disable_fb_purchase_manager != 1) {
            val facebookAutoLoggingEnabled =
                ServiceLocator.appSettingsProvider.settings.facebookAutoLoggingEnabled
            val iapRevenueEnabled = RemoteConfig.current.runtime.fb_purchase_iap_revenue == 1
            // Off-store payments are logged when either auto-logging or the IAP revenue flag is
            // on.
            if (offstorePayment) {
                if (facebookAutoLoggingEnabled || iapRevenueEnabled) {
                    FacebookPurchaseLogger.logPurchase(totalPrice, currency)
                }
            } else if (iapRevenueEnabled) {
                // For store payments with the revenue flag on, having auto-logging on as well
                // records an sk_exception event instead of logging the purchase.
                if (facebookAutoLoggingEnabled) {
                    host.host.analytics().track(
                        "sk_exception",
                        details = "[FBPurchaseManager][trackPurchase] fb_purchase_iap_revenue == 1, facebookAutoLoggingEnabled == true",
                    )
                } else {
                    FacebookPurchaseLogger.logPurchase(totalPrice, currency)
                }
            }
        }
        val details = JsonObject().apply {
            addProperty("currency", currency)
            // Details hold the unit price, not the total, and quantity is added only when it is
            // above 1.
            addProperty("price", price)
            addProperty("transactionId", transactionId)
            if (attemptId != null) {
                addProperty("attemptId", attemptId)
            }
            addProperty("offstorePayment", offstorePayment)
            if (quantity > 1) {
                addProperty("quantity", quantity)
            }
        }
        host.host.analytics().track(
            "iap_sdk_event",
            details = details.toString(),
        )
    }
}
