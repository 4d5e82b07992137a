/*
 * Read-only Flow view of a MutableSharedFlow: each collect subscribes to the shared flow, with the
 * caller's collector wrapped in a ForwardingCollector.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

class ForwardingFlow(
    flow: MutableSharedFlow<Any?>,
) : Flow<Any?> {
    val source: Flow<Any?> = flow

    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(ForwardingCollector(collector))
    }
}
