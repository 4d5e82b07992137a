/*
 * Holds a payment page's outcome: web answers are handled on the scope, the first posted result is
 * stored through the GuardedProvider and later ones are dropped, and a cancel reports any load
 * error recorded earlier.
 */
package pellevan.saykit.core

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PurchaseViewModel(
    private val purchaseStore: PaymentResultOwner,
    internal val gson: Gson,
    internal val logger: Logger,
    internal val errorSink: ErrorSink,
    internal val scope: CoroutineScope,
    internal val dispatchers: DispatcherProvider,
) : ViewModel() {
    /**
     * Set by the first posted result; every later postPurchaseResult call is ignored, so only one
     * result is stored.
     */
    private var resultPosted =
        false
    private var errorMessage: String? = null
    val callback = (purchaseStore as GuardedProvider).callback

    fun onLoadError(code: Int, message: String) {
        errorMessage = "[$code] $message"
    }

    /** The payment page's answer, through the "Android" bridge. */
    fun onWebResponse(responseJson: String) {
        scope.launch { handleWebResponse(this@PurchaseViewModel, responseJson) }
    }

    fun postPurchaseResult(purchaseResult: PaymentResult) {
        if (!resultPosted) {
            DebugLog.log(logger, "SayPayPurchaseViewModel", "postPurchaseResult", purchaseResult.toString())
            val guardedProvider = purchaseStore as GuardedProvider
            // The result is stored on the provider's own scope, not on this view model's scope.
            guardedProvider.scope.launch { guardedProvider.storeResult(purchaseResult) }
            resultPosted = true

            // The error is reported only for a cancel, and only if onLoadError ran before this.
            if (purchaseResult is CancelResult) {
                errorMessage?.let { message ->
                    scope.launch { errorSink.reportError(message) }
                }
            }
        }
    }

    companion object {
        const val DEFAULT = 0
    }
}
