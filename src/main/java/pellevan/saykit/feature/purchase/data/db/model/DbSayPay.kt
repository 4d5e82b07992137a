package pellevan.saykit.feature.purchase.data.db.model

import pellevan.saykit.core.RewardState

/** A row of t6: a purchase paid in the web shop; [confirmed] once the shop confirmed it. */
data class DbSayPayPurchase(val transactionId: String, val productId: String, val confirmed: Boolean)

/** A row of t7: a reward paid in the web shop, by its transaction. */
data class DbSayPayReward(val transactionId: String, val rewardId: String, val state: RewardState)
