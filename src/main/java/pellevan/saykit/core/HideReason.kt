package pellevan.saykit.core

import kotlin.time.Duration

/** Why an ad failed to load or show, or went away. */
interface HideReason {
    val code: Int
    val message: String?
    val adUnitId: String?
    val responseInfo: MediationType
    val isClickable: Boolean
    val isFinal: Boolean
    val isVisible: Boolean

    fun canRetry(): Boolean

    val mediatedNetworkCode: Int?
        get() = null

    val mediatedNetworkMessage: String?
        get() = null

    fun isNoFill(): Boolean = false

    /** How long the load hung before this answer, when the network says it did. */
    fun stuckDuration(): Duration? = null

    fun isSuccess(): Boolean = false
}

/** A load answer; every one that reaches LoadScheduler.onResponse is a failure. */
typealias LoadResult = HideReason
