package pellevan.saykit.core

/** An event of an ad adapter about the ad it loads under [token]. */
interface TokenState {
    val token: Int
}

typealias AdFullscreenAdapterEvent = TokenState

typealias PrimeEvent = TokenState

/** The pending load got an ad. */
data class LoadedEvent(override val token: Int, val payload: AdPayload) : TokenState

/** The pending load failed. */
data class ShowRequestEvent(override val token: Int, val reason: HideReason) : TokenState

/** The ready ad went away (expired, failed reload). */
data class HideEvent(override val token: Int, val reason: HideReason) : TokenState

/** The ready ad was replaced by a reloaded one. */
data class ReloadEvent(override val token: Int, val request: AdPayload) : TokenState

/** The ad is displayed. */
data class TimeoutEvent(override val token: Int) : TokenState

/** The ad failed to show. */
data class ErrorEvent(override val token: Int, val reason: HideReason) : TokenState

data class ImpressionEvent @JvmOverloads constructor(override val token: Int, val info: AdRecord? = null) : TokenState

data class ClickEvent(override val token: Int) : TokenState

data class UserEarnedReward(override val token: Int) : TokenState

/** The ad paid [revenue]. */
data class RewardEvent(override val token: Int, val revenue: Double, val precision: String?) : TokenState
