package pellevan.saykit.core

internal class AssignKeysLambda(
    private val store: RetryScheduler,
    private val keys: Set<MediationType>,
) {
    fun invoke() {
        val coordinator = store.adSpec as AdFullscreenLoadCoordinator
        // The coordinator and its load state must hold the same key set.
        coordinator.pendingKeys = keys
        coordinator.coordinator.availableSources = keys
    }
}
