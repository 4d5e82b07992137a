/*
 * Session event reporting an ad close and whether the reward was granted.
 */
package pellevan.saykit.core

internal data class CloseEvent(
    override val sessionId: String,
    val isRewardGranted: Boolean,
) : AdSessionEvent {
    override fun toString(): String = "Close(sessionId=$sessionId, isRewardGranted=$isRewardGranted)"
}
