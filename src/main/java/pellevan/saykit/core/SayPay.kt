package pellevan.saykit.core

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayReward

/** A web shop reward's state: Confirmed once paid, Consumed once the game has granted it. */
enum class RewardState { Confirmed, Consumed }

/** Where a SayPay operation was when it failed. */
enum class BillingStep { FetchConfirmed }

/** A confirmed web shop item: a purchase's product or a reward, by its transaction. */
data class ConfirmedItem(val transactionId: String, val productId: String)

fun DbSayPayPurchase.toConfirmedItem() = ConfirmedItem(transactionId, productId)

fun DbSayPayReward.toConfirmedItem() = ConfirmedItem(transactionId, rewardId)

/** Fetched purchases: [first] the confirmed items, [second] those still pending. */
class PurchaseFetch(@JvmField val first: List<ConfirmedItem>, @JvmField val second: List<ConfirmedItem>)

/** A fetch's outcome: what was fetched, or the error that stopped it. */
class PurchaseFetchResult(val value: PurchaseFetch?, val error: SayPayError? = null)

/** The confirmed rows of both SayPay tables. */
class SayPayConfirmed(val purchases: List<DbSayPayPurchase>, val rewards: List<DbSayPayReward>)

/** The SayPay server's calls. */
interface PurchaseApi

/** What SayPayBilling takes from the container. */
interface SayPayBillingHost {
    fun logger(): Logger

    fun sayPayStorage(): SayPayStorage

    fun purchaseTracker(): PurchaseTracker
}

/** The web shop's purchases and rewards for the game. */
class SayPayBilling(val container: SayPayBillingHost) {
    /** The confirmed purchases, then the confirmed rewards. */
    suspend fun queryConfirmed() = ConfirmedPurchasesQuery(this, "queryConfirmed").query() as PurchaseFetchResult

    fun resolveConfirmed(items: SayPayConfirmed) = items

    /** Tracks the error; the fetch comes to nothing but the error. */
    suspend fun onSayPayError(error: SayPayError, operation: String, step: BillingStep, attemptId: String?, throwable: Throwable?): PurchaseFetchResult {
        container.logger().log("SayPayBilling", operation, step.name, throwable)
        container.purchaseTracker().trackError(error, step.name, attemptId)
        return PurchaseFetchResult(null, error)
    }
}

interface SayPayStorage

/** Takes the rewards the web shop says were paid. */
interface RewardAcceptor {
    suspend fun acceptReward(request: AcceptRewardRequest)
}

/** The SayPay tables: confirmed rows, accepted rewards and their state. */
class SayPayStorageImpl(val container: PurchaseComponent) : SayPayStorage, RewardAcceptor {
    suspend fun loadConfirmed() =
        SayPayConfirmed(container.purchaseDao.queryConfirmed(), container.rewardDao.queryByState(RewardState.Confirmed))

    override suspend fun acceptReward(request: AcceptRewardRequest) =
        container.rewardDao.insert(DbSayPayReward(request.transactionId, request.rewardId, RewardState.Confirmed))

    suspend fun setRewardState(transactionId: String, state: RewardState) = RewardStateWriter(this, transactionId, state).write()
}

/** The container's services for the SayPay parts. */
class SayPayComponent(private val container: AppContainer) : PurchaseComponent {
    override fun getLogger() = container.logger
    override fun getClock() = container.clock
    override fun getPurchaseApi() = container.purchaseApi
    override fun getPurchaseDao() = container.billingDatabase.sayPayPurchaseDao()
    override fun getRewardDao() = container.billingDatabase.sayPayRewardDao()
    override fun getDataStore() = container.dataStore()
    override fun getGson(): Gson = container.gson.value
}

/** The web shop page's request to accept a paid reward. */
data class WebShopAcceptRewardsPayTransactionRequest(
    @SerializedName("transaction_id") val transactionId: String?,
    @SerializedName("reward_id") val rewardId: String?,
) {
    fun toInternal() = AcceptRewardRequest(transactionId.orEmpty(), rewardId.orEmpty())
}

data class AcceptRewardRequest(val transactionId: String, val rewardId: String)

/** The web shop page's requests to the app. */
class BillingRequestHandler(val dependencies: Dependencies) {
    class Dependencies(val gson: Gson, val logger: Logger, val rewardAcceptor: RewardAcceptor)

    /** Accepts the reward in [rawJson]; a bad request is logged and dropped. */
    suspend fun acceptReward(rawJson: String?) = AcceptReward(this, rawJson)()
}
