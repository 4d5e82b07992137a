/*
 * Logs one pending purchase record and persists it through the storage host's pending purchase
 * DAO, suspending until the insert returns.
 */
package pellevan.saykit.core

import pellevan.saykit.feature.purchase.data.db.model.DbPendingPurchase

internal class SavePendingPurchase(
    private val store: PurchaseStorage,
    private val pendingPurchase: DbPendingPurchase,
) {
    suspend operator fun invoke() {
        DebugLog.log(store.host.logger(), "BillingStorage", "savePendingPurchase", "purchaseId=${pendingPurchase.purchaseId}")
        store.host.pendingPurchaseDao().insert(pendingPurchase)
    }
}
