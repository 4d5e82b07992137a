package pellevan.saykit.core

import java.util.WeakHashMap

/**
 * Show state machine for a single token whose showing token can be bound to weakly held keys.
 *
 * Transitions:
 *   completeLoad     Pending -> Ready
 *   activate         Ready -> Showing
 *   bind             Showing stays Showing, the key is mapped to the token
 *   release          Showing -> Empty (only when the key is unmapped or holds the current token)
 *   unbindWith       Showing -> Empty (same condition as release)
 *   settle           Pending/Ready -> Empty
 */
internal class KeyedStateMachine {

    /**
     * Each transition reads state once into a local, so its type check and token use see one
     * value.
     */
    @Volatile
    var state: AdControllerState = IdleState
    private val keyIds = WeakHashMap<Any, Int>() // weakly held key -> showing token
    private var activeKey: Any? = null       // the last bound key

    var listener: ((StateMachineEvent) -> Unit)? = null

    /**
     * Clears activeKey so idOf falls back to the showing token until a key is bound.
     */
    fun activate(): Boolean = when (val s = state) {
        is ReadyState -> { state = ShowingState(s.token); activeKey = null; true }
        else -> false
    }

    /**
     * Emits DisplayedEvent on every bind. Entries are never removed here, so a key keeps an earlier
     * token until garbage-collected.
     */
    fun bind(key: Any) { val s = state; if (s is ShowingState) { keyIds[key] = s.token; activeKey = key; listener?.invoke(DisplayedEvent(s.token)) } }

    /** The token mapped to [key], else the showing token while no key is bound, else null. */
    fun idOf(key: Any): Int? =
        keyIds[key] ?: (state as? ShowingState)?.takeIf { activeKey == null }?.token

    /**
     * A key never bound matches the current token. Example: A bound under token 1 while token 2
     * shows, so release(A) is ignored and release(B) hides.
     */
    fun release(key: Any) { val s = state; if (s is ShowingState && (keyIds[key] ?: s.token) == s.token) { state = IdleState; activeKey = null; listener?.invoke(HiddenToken(s.token)) } }

    fun unbindWith(key: Any, reason: HideReason) { val s = state; if (s is ShowingState && (keyIds[key] ?: s.token) == s.token) { state = IdleState; activeKey = null; listener?.invoke(ErrorEvent(s.token, reason)) } }

    /**
     * Acts only in Pending and passes payload along with LoadedEvent.
     */
    fun completeLoad(payload: AdPayload) { val s = state; if (s is LoadingState) { state = ReadyState(s.token); listener?.invoke(LoadedEvent(s.token, payload)) } }

    /** Drops a pending or ready token; a showing or empty state is left as is. */
    fun settle(reason: HideReason) {
        when (val s = state) {
            is LoadingState -> { state = IdleState; listener?.invoke(PendingLoadFailedEvent(s.token, reason)) }
            is ReadyState -> { state = IdleState; listener?.invoke(HideEvent(s.token, reason)) }
            is ShowingState, IdleState -> Unit
        }
    }
}
