package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.core.BillingStore
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

/** Table t5, the purchase requests; a row is matched by key (c1), store and addedAt in milliseconds. */
interface PurchaseRequestDao {
    suspend fun insert(request: DbPurchaseRequest)

    suspend fun query(purchaseId: String, store: BillingStore): DbPurchaseRequest?

    suspend fun queryLast(key: String, store: BillingStore): DbPurchaseRequest?

    suspend fun deleteOldest(store: BillingStore, limit: Int)

    suspend fun delete(key: String, store: BillingStore, addedAt: Long)

    suspend fun updatePurchaseId(key: String, store: BillingStore, addedAt: Long, purchaseId: String)
}
