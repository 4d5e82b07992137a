/*
 * Drops the state's leading true values and hands all later ones to StateCollector.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.dropWhile

class PurchaseFlowCollector(private val owner: PurchaseFlowOwner) {
    suspend fun collect() {
        owner.container.stateHolder().state.dropWhile { it }.collect(StateCollector(owner))
    }
}
