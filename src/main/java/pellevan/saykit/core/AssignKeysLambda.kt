/*
 * Sets one key set as both the scheduler loader's pending keys and its coordinator's available
 * sources.
 */
package pellevan.saykit.core

internal class AssignKeysLambda(
    private val scheduler: RetryScheduler,
    private val keys: Set<MediationType>,
) {
    fun invoke() {
        val coordinator = scheduler.loader
        coordinator.pendingKeys = keys
        coordinator.coordinator.availableSources = keys
    }
}
