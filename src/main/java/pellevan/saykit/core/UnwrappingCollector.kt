/*
 * Passes on only the payload of each emitted value; a value that is not Wrapped throws
 * ClassCastException.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

class UnwrappingCollector(
    val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val payload = (value as Wrapped).payload
        collector.emit(payload)
    }
}
