/*
 * Connects to Play's Install Referrer service, suspends until the connection callback reports a
 * response code, then on OK stores the referrer in ReferrerDataImpl and ends the connection. fetch
 * is a hand-written state machine: its first pass starts the connection and may return
 * COROUTINE_SUSPENDED, and the resumed pass reads the code saved in the continuation. The
 * suppression allows use of CancellableContinuationImpl and MODE_CANCELLABLE, which are internal
 * to kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.MODE_CANCELLABLE

/** Reads the install referrer from Play's Install Referrer service into [referrerData]. */
class ReferrerSource(private val context: Context, private val referrerData: ReferrerDataImpl) {
    suspend fun read(): String? = suspendCoroutineUninterceptedOrReturn { fetch(it) } as String?

    /**
     * The suspending fetch in its compiled form: waits for the service connection (its response
     * code, -1 on disconnect), then reads the referrer; null when the service gave none.
     */
    fun fetch(continuation: Continuation<Any?>): Any? {
        // A negative resumeFlags marks a resumption of this same frame. Subtracting Int.MIN_VALUE
        // clears the sign bit, so Int.MIN_VALUE + 1 becomes state 1.
        val frame = if (continuation is ReferrerContinuation && continuation.resumeFlags < 0) {
            continuation.apply { resumeFlags -= Int.MIN_VALUE }
        } else {
            ReferrerContinuation(this, continuation)
        }
        // State 0 is the first entry. It moves to state 1 before suspending, so that the resumed
        // call takes the else branch.
        val code = if (frame.resumeFlags == 0) {
            frame.resumeFlags = 1
            val client = InstallReferrerClient.newBuilder(context).build().also { frame.referrerClient = it }
            val waiter = CancellableContinuationImpl<Any?>(frame.intercepted(), MODE_CANCELLABLE)
            waiter.initCancellability()
            client.startConnection(InstallReferrerCallback(waiter))
            // If the callback has already resumed the waiter, getResult returns the code directly
            // and the method continues without suspending.
            waiter.getResult().also { if (it === COROUTINE_SUSPENDED) return it }
        } else {
            (frame.result as Result<*>).getOrThrow()
        }
        // The client is read back from the frame because a local variable would not survive the
        // suspension.
        val client = frame.referrerClient!!
        return if (code == InstallReferrerClient.InstallReferrerResponse.OK) {
            client.installReferrer.installReferrer.also { referrerData.installReferrer = it; client.endConnection() }
        } else {
            null
        }
    }
}
