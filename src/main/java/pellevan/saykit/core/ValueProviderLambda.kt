/*
 * A function that returns, on every call, the ValueHolder it was built with.
 */
package pellevan.saykit.core

class ValueProviderLambda(val source: ValueHolder) : Function0<ValueHolder> {
    override operator fun invoke(): ValueHolder = source
}
