package pellevan.saykit.core

internal class CollectSharedFlowLambda {
    suspend fun invoke() {
        // Suspends the caller while each value of Storage.flow goes to SharedFlowCollector.
        Storage.flow.collect(SharedFlowCollector)
    }
}
