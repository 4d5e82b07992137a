/*
 * Keeps the suspended state of FetchSource.fetch, with url, path, timestamp and step label kept
 * between resumptions. Resuming calls fetch again with null arguments and this object as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import okhttp3.HttpUrl

internal class FetchUrlContinuation(
    val source: FetchSource,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var url: HttpUrl? = null
    var path: String? = null
    var timestamp = 0L
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is set while the lower bits keep the step.
        this.label = label or Int.MIN_VALUE
        return source.fetch(null, null, this)
    }
}
