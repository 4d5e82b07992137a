/*
 * Forwards each AdDebugSettings value's shouldIgnoreAdSkip flag to the downstream Boolean
 * collector.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanFlowMapper(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<AdDebugSettings> {
    override suspend fun emit(value: AdDebugSettings) {
        downstream.emit(value.shouldIgnoreAdSkip)
    }
}
