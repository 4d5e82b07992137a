package pellevan.saykit.core

import kotlinx.coroutines.flow.dropWhile

class PurchaseFlowCollector(private val owner: PurchaseFlowOwner) {
    suspend fun collect() {
        val lifecycleListener = owner
        (lifecycleListener.container.stateHolder() as StateStoreImpl).state.dropWhile { it }.collect(StateCollector(lifecycleListener))
    }
}
