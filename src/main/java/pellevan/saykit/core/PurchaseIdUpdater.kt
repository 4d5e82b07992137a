package pellevan.saykit.core

import kotlin.time.Duration
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao

/**
 * Writes [purchaseId] to the stored Google purchase request added at [addedAt]; logs what it writes.
 */
class PurchaseIdUpdater(
    private val billing: PurchaseStorage,
    private val productId: String,
    private val addedAt: Duration,
    private val purchaseId: String,
) {
    suspend fun update() {
        val logger = billing.host.logger()
        val storeType = BillingStore.Google

        DebugLog.log(
            logger, "BillingStorage", "setPurchaseIdToRequest",
            "productId=$productId store=$storeType addedAt=$addedAt purchaseId=$purchaseId",
        )
        // The row is matched by productId, Google store type and the addedAt duration.
        val dao: PurchaseRequestDao = billing.host.purchaseRequestDao()
        dao.updatePurchaseId(productId, storeType, addedAt.inWholeMilliseconds, purchaseId)
    }
}
