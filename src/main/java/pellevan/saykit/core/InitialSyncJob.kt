/*
 * Loads the container's coordination store, then starts background sync, in that order on every
 * execute call.
 */
package pellevan.saykit.core

internal class InitialSyncJob {
    suspend fun execute() {
        val container = ServiceLocator.appContainer.value
        val coordinationStore = container.coordinationStore.value
        coordinationStore.load()
        val backgroundSync = ServiceLocator.backgroundSync.value
        backgroundSync.start()
    }
}
