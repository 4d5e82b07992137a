/*
 * Collects the source flow into a DownstreamCollector built around the caller's collector, and
 * invoke suspends until that collection ends.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectFlowLambda(
    private val source: Flow<Any?>,
) {
    suspend fun invoke(collector: FlowCollector<Any?>) {
        source.collect(DownstreamCollector(collector))
    }
}
