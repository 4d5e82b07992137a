package pellevan.saykit.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class StateFlowAdapter<T>(
    flow: MutableStateFlow<T>
) : Flow<T> {
    val upstream: Flow<T> = flow

    /**
     * Collecting a StateFlow never completes, so this suspends until cancelled.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(CollectorWrapper(collector))
    }
}
