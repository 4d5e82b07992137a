/*
 * Unwraps each EventWrapper it receives and emits the wrapped value to the downstream collector,
 * passing on the suspension marker when that emit suspends and Unit otherwise.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class EventCollector implements FlowCollector {

    public final FlowCollector collector;

    public EventCollector(FlowCollector flowCollector) {
        this.collector = flowCollector;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object emitted = this.collector.emit(((EventWrapper) value).value, continuation);
        return emitted == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? emitted : Unit.INSTANCE;
    }
}
