package pellevan.saykit.core

internal class AssignKeysLambda(
    private val store: RetryScheduler,
    private val keys: Set<String>,
) {
    fun invoke() {
        val coordinator = store.adSpec as AdFullscreenLoadCoordinator
        // The coordinator and its load state must hold the same key set.
        coordinator.keys = keys
        coordinator.loadState.keys = keys
    }
}
