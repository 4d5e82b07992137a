package pellevan.saykit.core

import kotlin.time.Duration
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao

/**
 * Writes [purchaseId] to the stored Google purchase request added at [addedAt]; logs what it writes.
 */
class PurchaseIdUpdater(
    private val billing: PurchaseContext,
    private val productId: String,
    private val addedAt: Duration,
    private val purchaseId: String,
) {
    /**
     * The log line shows productId, but productId is not passed to the DAO call below.
     */
    suspend fun update() {
        val logger = billing.container.logger()
        val storeType = StoreType.Google

        val addedAtString = addedAt.toString()
        DebugLog.log(
            logger, "BillingStorage", "setPurchaseIdToRequest",
            "productId=$productId store=$storeType addedAt=$addedAtString purchaseId=$purchaseId",
        )
        // The row is matched by Google store type and the addedAt duration.
        val dao: PurchaseRequestDao = billing.container.purchaseRequestDao()
        dao.updatePurchaseId(purchaseId, storeType, addedAt, purchaseId)
    }
}
