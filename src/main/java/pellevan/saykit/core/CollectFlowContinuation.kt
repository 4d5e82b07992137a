/*
 * Holds the suspended state of CollectFlow.collect between resumptions. Its fields can keep a
 * collector, root and log event across steps, and resuming calls collect again with this object as
 * its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
internal class CollectFlowContinuation<T>(
    val flow: CollectFlow<T>,
    completion: Continuation<Unit>,
) : ContinuationImpl(completion as Continuation<Any?>) {
    var result: Any? = null
    var label = 0
    var flowCollector: Any? = null
    var root: Any? = null
    var logEvent: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORing in Int.MIN_VALUE sets the sign bit and keeps the lower bits of the step number
        // unchanged.
        this.label = label or Int.MIN_VALUE
        return (CollectFlow<T>::collect as (CollectFlow<T>, FlowCollector<T>?, Continuation<Any?>) -> Any?)(flow, null, this)
    }
}
