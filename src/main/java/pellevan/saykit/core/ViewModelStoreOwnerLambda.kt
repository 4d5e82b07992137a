/*
 * Casts the producer's result to ViewModelStoreOwner; the cast throws if the result is not one.
 */
package pellevan.saykit.core

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerLambda(private val ownerProducer: OwnerProducerLambda) : () -> ViewModelStoreOwner {

    override fun invoke() = ownerProducer.invoke() as ViewModelStoreOwner
}
