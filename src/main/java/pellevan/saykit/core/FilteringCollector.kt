/*
 * Forwards only TrackedEvent values to the downstream collector and drops every other value, null
 * included.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class FilteringCollector(
    private val downstream: FlowCollector<TrackedEvent>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is TrackedEvent) downstream.emit(value)
    }
}
