/*
 * Gives the billing-database operations a host that supplies the logger, the two purchase DAOs and
 * analytics. PurchaseStorage passes itself into one-shot operation objects, and each of those
 * objects carries out one step.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import pellevan.saykit.feature.purchase.data.db.dao.PendingPurchaseDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao
import pellevan.saykit.feature.purchase.data.db.model.DbPendingPurchase

/** What the purchase parts take from the container. */
interface BillingHost {
    fun logger(): Logger

    fun purchaseRequestDao(): PurchaseRequestDao

    fun pendingPurchaseDao(): PendingPurchaseDao

    fun analytics(): Analytics
}

/** The billing database's side of a purchase ("BillingStorage"). */
class PurchaseStorage(val host: BillingHost) {
    suspend fun setPurchaseIdToRequest(productId: String, addedAt: Duration, purchaseId: String) =
        PurchaseIdUpdater(this, productId, addedAt, purchaseId).update()

    /**
     * A new SavePendingPurchase is built for each call and invoked at once, so no state carries
     * over between saves.
     */
    suspend fun savePendingPurchase(purchase: DbPendingPurchase) = SavePendingPurchase(this, purchase)()
}
