package pellevan.saykit.core

internal class UnknownWebResultReporter(
    private val response: WebPaymentResponse,
    private val handler: PurchaseViewModel.ProductsHandler,
) {
    suspend operator fun invoke() {
        // Any unrecognised web payment result is tracked as a purchase error, and the state id may
        // be null.
        val error = Error(ErrorSource.Unnamed, "Unknown web result: ${response.result()}")
        handler.store.trackError(error, OperationType.Purchase, handler.state?.id)
    }
}
