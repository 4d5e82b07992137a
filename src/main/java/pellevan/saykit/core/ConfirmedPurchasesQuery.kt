package pellevan.saykit.core

import java.util.concurrent.CancellationException

/**
 * Loads the confirmed SayPay purchases and rewards and wraps them as a fetch result;
 * a failed load is reported to [SayPayBilling] as a FetchConfirmed error.
 */
class ConfirmedPurchasesQuery(
    private val billing: SayPayBilling,
    private val operation: String,
) {
    suspend fun query(): Any? {
        DebugLog.log(billing.container.logger(), "SayPayBilling", operation, null)
        // Cancellation is rethrown so a cancelled coroutine is not reported as a FetchConfirmed
        // error.
        val result = try {
            val items = (billing.container.sayPayStorage() as SayPayStorageImpl).loadConfirmed()
            Result.success(billing.resolveConfirmed(items))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

        if (result.isSuccess) {
            val items = result.getOrThrow()
            // Purchases come first, then rewards. The second list of the fetch is always empty.
            val confirmedItems =
                items.purchases.map { it.toConfirmedItem() } +
                items.rewards.map { it.toConfirmedItem() }

            return PurchaseFetchResult(PurchaseFetch(confirmedItems, emptyList()))
        }
        // A failure has no value, so only the exception message goes into the error text.
        val error = SayPayError("Query confirmed, ${result.exceptionOrNull()?.message}")
        return billing.onSayPayError(error, operation, BillingStep.FetchConfirmed, null, result.exceptionOrNull())
    }
}
