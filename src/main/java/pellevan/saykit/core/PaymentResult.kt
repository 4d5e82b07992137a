package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

/** The web payment page's answer, {status, message, url}. */
data class WebPaymentResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("url") val url: String?,
)

/** What a web payment came to. */
sealed interface PaymentResult

/** The page asks to pay through the app store instead. */
data object StoreResult : PaymentResult

data object CancelResult : PaymentResult

data object SuccessResult : PaymentResult

/** Paid, waiting for confirmation. */
data object PendingResult : PaymentResult

data class FailedPaymentResult(val message: String?) : PaymentResult

/** The payment goes on at an outside page. */
data class ExternalPaymentResult(val url: String) : PaymentResult

/** The page's answer could not be read. */
data class PaymentFailure(val throwable: Throwable) : PaymentResult
