/*
 * Collects non-null values from the owner's state flow into a StateObserverCollector, suspending
 * until collection ends.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.filterNotNull

internal class FlowCollectLambda(
    private val owner: StateObserver,
) {
    suspend operator fun invoke() {
        owner.dependencies.stateSource.state.filterNotNull().collect(StateObserverCollector(owner))
    }
}
