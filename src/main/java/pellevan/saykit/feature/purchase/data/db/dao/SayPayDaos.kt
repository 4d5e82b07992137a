package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.core.RewardState
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayReward

/** Table t6, the web shop's purchases. */
interface SayPayPurchaseDao {
    suspend fun queryConfirmed(): List<DbSayPayPurchase>
}

/** Table t7, the web shop's rewards. */
interface SayPayRewardDao {
    suspend fun insert(reward: DbSayPayReward)

    suspend fun queryByState(state: RewardState): List<DbSayPayReward>

    suspend fun updateState(transactionId: String, state: RewardState)
}
