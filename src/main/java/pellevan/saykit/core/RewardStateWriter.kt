/*
 * Logs a reward state change for one transaction, then writes that state for the transaction
 * through the reward DAO.
 */
package pellevan.saykit.core

internal class RewardStateWriter(
    private val owner: SayPayStorageImpl,
    private val transactionId: String,
    private val rewardState: RewardState,
) {
    suspend fun write() {
        DebugLog.log(owner.container.logger, "SayPayStorage",
            "setRewardState", "transactionId=$transactionId state=$rewardState")
        owner.container.rewardDao.updateState(transactionId, rewardState)
    }
}
