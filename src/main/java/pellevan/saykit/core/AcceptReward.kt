/*
 * Parses the optional JSON payload with the owner's Gson, converts it to its internal request and
 * passes it to the reward acceptor. A null payload does nothing, and any parse or conversion error
 * is logged with no reward accepted.
 */
package pellevan.saykit.core

import pellevan.shared.util.trimOrNullIfBlank

internal class AcceptReward(
    private val owner: BillingRequestHandler,
    private val rawJson: String?,
) {
    suspend operator fun invoke() {
        val data = runCatching {
            val gson = owner.dependencies.gson
            rawJson?.let {
                gson.fromJson<WebShopAcceptRewardsPayTransactionRequest>(it, WebShopAcceptRewardsPayTransactionRequest::class.java)
            }?.toInternal()?.also { request ->
                // Both values are required to be non-blank
                request.transactionId.trimOrNullIfBlank!!
                // A blank value makes `!!` throw, so runCatching logs it and nothing is accepted.
                request.rewardId.trimOrNullIfBlank!!
            }
        }
        data.onFailure { e ->
            owner.dependencies.logger.log(
                "BillingRequestHandler",
                "acceptReward",
                throwable = e,
            )
        }.getOrNull()?.also { internalData ->
            owner.dependencies.rewardAcceptor.acceptReward(internalData)
        }
    }
}
