package pellevan.saykit.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class StateFlowAdapter<T>(
    flow: MutableStateFlow<T>,
) : Flow<T> {
    /**
     * Held as a plain Flow, so this class cannot change the value.
     */
    private val flow: Flow<T> = flow

    /** The same flow. */
    val upstream: Flow<T>
        get() = flow

    // Each collector is wrapped in a CollectorAdapter before collecting the state flow.
    override suspend fun collect(collector: FlowCollector<T>) {
        flow.collect(CollectorAdapter(collector))
    }
}
