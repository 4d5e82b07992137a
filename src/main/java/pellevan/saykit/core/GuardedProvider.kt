/*
 * Holds, under one mutex, the provider showing a web payment, the provider class expected next, a
 * deferred awaiting the payment result and a listener. setProvider accepts a provider only when
 * its class equals the expected type, then clears that type so a second arrival is refused.
 * storeResult completes the deferred and closes the held provider under the lock, then notifies
 * the callback. reset clears the provider and the expected type but leaves the deferred and
 * callback.
 */
package pellevan.saykit.core

import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class GuardedProvider(
    private val delegate: AppContainer,
) : PaymentResultOwner, Scoped by delegate {
    val mutex = Mutex()
    var value: Provider? = null
    var type: KClass<*>? = null
    var deferred: CompletableDeferred<*>? = null
    var callback: Listener? = null

    suspend fun storeKey(key: String) {
        withContext(clock.context, StoreKeyAction(this@GuardedProvider, key))
    }

    suspend fun setProvider(provider: Provider): Boolean {
        return mutex.withLock {
            // A null type never matches, so no provider is stored until a type is set.
            val isMatch = provider::class == type
            if (isMatch) {
                type = null
                value = provider
            }
            isMatch
        }
    }

    /** The web payment's result: to whoever awaits it and to the callback; the screen closes. */
    @Suppress("UNCHECKED_CAST")
    suspend fun storeResult(result: PaymentResult) {
        mutex.withLock {
            (deferred as CompletableDeferred<PaymentResult>?)?.complete(result)
            value?.close()
        }
        // Runs after the lock is released, so the listener executes without holding the
        // non-reentrant mutex.
        callback?.onResult(result)
    }

    suspend fun reset() {
        mutex.withLock {
            value = null
            type = null
        }
    }
}
