package pellevan.saykit.core

/** Where a SayPay error came from. */
enum class ErrorSource {
    Unnamed,
    Canceled;

    companion object {
        @JvmStatic
        fun valuesArray() = entries.toTypedArray()
    }
}

/** What the SayPay part was doing when an error came. */
enum class OperationType { Purchase }

/** A SayPay error, as tracked. */
class SayPayError(val source: ErrorSource, message: String) : Exception(message) {
    constructor(message: String) : this(ErrorSource.Unnamed, message)
}

/** Where the SayPay parts report their errors. */
interface ErrorSink {
    suspend fun reportError(message: String)

    suspend fun trackError(error: SayPayError, operation: OperationType, attemptId: String?)
}
