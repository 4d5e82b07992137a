/*
 * Suspending access to stored pending purchases: insert one row, read every row, or delete rows by
 * a list of ids.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbPendingPurchase

/** Table t8, the pending purchases. */
interface PendingPurchaseDao {
    suspend fun insert(purchase: DbPendingPurchase)

    suspend fun queryAll(): List<DbPendingPurchase>

    suspend fun delete(ids: List<String>)
}
