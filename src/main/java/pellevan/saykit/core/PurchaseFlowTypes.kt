package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/** A store with events and jobs (ExtendedStore). */
interface Store

interface EventStore

interface JobStore

/** A game action; InvokePurchaseAction buys with a currency. */
abstract class PurchaseAction

enum class CurrencyType

/** What waits on the purchases' state (PurchaseFlowCollector) and takes each state after it. */
interface PurchaseFlowOwner {
    val container: PurchaseFlowHost

    suspend fun onState(value: Boolean)
}

interface PurchaseFlowHost {
    fun stateHolder(): StateStoreImpl
}

/** The purchases' state: true while one is under way. */
class StateStoreImpl {
    val state = MutableStateFlow(false)
}

/** Hands each state to its owner. */
class StateCollector(private val owner: PurchaseFlowOwner) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = owner.onState(value)
}
