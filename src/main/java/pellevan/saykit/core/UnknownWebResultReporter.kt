package pellevan.saykit.core

internal class UnknownWebResultReporter(
    private val response: WebPaymentResponse,
    private val viewModel: PurchaseViewModel,
) {
    suspend operator fun invoke() {
        // Any unrecognised web payment result is tracked as a purchase error.
        val error = SayPayError(ErrorSource.Unnamed, "Unknown web result: ${response.status}")
        viewModel.errorSink.trackError(error, OperationType.Purchase, null)
    }
}
