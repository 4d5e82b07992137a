/*
 * Resumes AdFullscreenLoadCoordinator.syncLoadState after a suspension: invokeSuspend stores the
 * result, ORs Integer.MIN_VALUE into label without clearing its low bits, then calls syncLoadState
 * again, passing itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SyncLoadStateContinuation(
    val owner: AdFullscreenLoadCoordinator,
    impl: Continuation<Any?>?,
) : ContinuationImpl(impl) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        return (AdFullscreenLoadCoordinator::syncLoadState as (AdFullscreenLoadCoordinator, Continuation<Any?>) -> Any?)(owner, this)
    }
}
