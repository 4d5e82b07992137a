package pellevan.saykit.feature.purchase.data.db

import androidx.room.RoomDatabase
import pellevan.saykit.feature.purchase.data.db.dao.PendingPurchaseDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao
import pellevan.saykit.feature.purchase.data.db.dao.SayPayRewardDao

/** The billing database; Room finds its implementation, BillingDatabase_Impl, by name. */
abstract class BillingDatabase : RoomDatabase() {
    abstract fun purchaseRequestDao(): PurchaseRequestDao

    abstract fun pendingPurchaseDao(): PendingPurchaseDao

    abstract fun sayPayPurchaseDao(): SayPayPurchaseDao

    abstract fun sayPayRewardDao(): SayPayRewardDao

    companion object {
        const val VERSION = 6
        const val NAME = "saykit_billing.db"
    }
}
