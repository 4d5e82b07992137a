package pellevan.saykit.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/** The context the program's hand-offs run on, one at a time: the main thread. */
interface Clock {
    val context: CoroutineContext
}

/** The container's scope and clock, for the parts that run work on them. */
interface Scoped {
    val scope: CoroutineScope
    val clock: Clock
}

/** The owner a purchase screen's view model hands its result to (the container's purchaseStore). */
interface PaymentResultOwner

/** A screen GuardedProvider waits for; closed once its result is stored. */
fun interface Provider {
    fun close()
}

/** Told of each stored payment result. */
fun interface Listener {
    fun onResult(result: PaymentResult)
}

/** GuardedProvider.storeKey's body: the key goes to whoever awaits it. */
internal class StoreKeyAction(
    private val owner: GuardedProvider,
    private val key: String,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        owner.mutex.withLock { (owner.deferred as CompletableDeferred<String>?)?.complete(key) }
    }
}
