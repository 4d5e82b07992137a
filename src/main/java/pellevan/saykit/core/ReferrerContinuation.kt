/*
 * Carries the suspended state of ReferrerSource.fetch across resumptions. invokeSuspend stores the
 * resumed result and sets the sign bit of resumeFlags to mark a resumption. It then re-enters
 * fetch with this same object, which also holds the referrer client between steps.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import com.android.installreferrer.api.InstallReferrerClient
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ReferrerContinuation(
    val owner: ReferrerSource,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var referrerClient: InstallReferrerClient? = null
    var resumeFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.resumeFlags = this.resumeFlags or Int.MIN_VALUE
        return this.owner.fetch(this)
    }
}
