/*
 * Passes only ImpressionEvent values downstream and drops every other value, including null.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class FilteringFlowCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ImpressionEvent) downstream.emit(value)
    }
}
