package pellevan.saykit.core

/** An event of an ad adapter about the ad it loads under [token]. */
interface AdapterEvent {
    val token: Int
}

typealias AdFullscreenAdapterEvent = AdapterEvent

typealias StateMachineEvent = AdapterEvent

/** The pending load got an ad. */
data class LoadedEvent(override val token: Int, val payload: AdPayload) : AdapterEvent

/** The pending load failed. */
data class PendingLoadFailedEvent(override val token: Int, val reason: HideReason) : AdapterEvent

/** The ready ad went away (expired, failed reload). */
data class HideEvent(override val token: Int, val reason: HideReason) : AdapterEvent

/** The ready ad was replaced by a reloaded one. */
data class ReloadEvent(override val token: Int, val payload: AdPayload) : AdapterEvent

/** The ad is displayed. */
data class DisplayedEvent(override val token: Int) : AdapterEvent

/** The ad failed to show. */
data class ErrorEvent(override val token: Int, val reason: HideReason) : AdapterEvent

data class ImpressionEvent @JvmOverloads constructor(override val token: Int, val info: AdRecord? = null) : AdapterEvent

data class ClickEvent(override val token: Int) : AdapterEvent

data class UserEarnedReward(override val token: Int) : AdapterEvent

/** The ad paid [revenue]. */
data class RevenuePaidEvent(override val token: Int, val revenue: Double, val precision: String?) : AdapterEvent
