/*
 * Continuation that resumes MutexOwner.runExclusive after a suspension: invokeSuspend saves the
 * result, sets the sign bit of label while keeping its low bits, and calls runExclusive again with
 * itself; the fields keep state between suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.sync.Mutex

internal class MutexLockContinuation(
    val owner: MutexOwner,
    impl: Continuation<Any?>?,
) : ContinuationImpl(impl) {
    var result: Any? = null
    var label: Int = 0
    var mutex: Mutex? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        return (MutexOwner::runExclusive as (MutexOwner, Continuation<Any?>) -> Any?)(owner, this)
    }
}
