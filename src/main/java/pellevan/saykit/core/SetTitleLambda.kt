/*
 * A two-argument suspend lambda that sets the host toolbar title to the string given as its first
 * argument, without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class SetTitleLambda(
    private val host: TitleHost,
    completion: Continuation<*>?
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    private var title: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The body throws ClassCastException if title is unset or is not a String. create stores
        // the value unchecked, while invoke casts it to String before storing it.
        val title = this.title as String
        host.binding().toolbar.setTitle(title)
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = SetTitleLambda(host, completion)
        lambda.title = value
        return lambda
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val lambda = SetTitleLambda(host, p2 as Continuation<*>)
        lambda.title = p1 as String
        return lambda.invokeSuspend(Result.success(Unit))
    }
}
