package pellevan.saykit.core

internal class CollectSharedFlowLambda {
    suspend fun invoke() {
        // Suspends the caller while each value of Storage.changes goes to StorageSaver.
        Storage.changes.collect(StorageSaver)
    }
}
