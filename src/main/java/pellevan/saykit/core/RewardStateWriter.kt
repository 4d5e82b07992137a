package pellevan.saykit.core

import pellevan.saykit.feature.purchase.data.db.dao.SayPayRewardDao

internal class RewardStateWriter(
    private val owner: SayPayStorageImpl,
    private val transactionId: String,
    private val rewardState: RewardState,
) {
    suspend fun write() {
        // Logged before the update, so the entry appears even if the write fails.
        DebugLog.log(owner.container.logger, "SayPayStorage",
            "setRewardState", "transactionId=$transactionId state=$rewardState")
        val dao: SayPayRewardDao = owner.container.rewardDao
        dao.updateState(transactionId, rewardState)
    }
}
