/*
 * Keeps a session id that is renewed when more than two minutes of the app's running duration pass
 * between refreshes. Every call moves the checkpoint forward. A renewal tags crash reports with
 * the new id and emits a signal on sessionEvents.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.saykit.platform.CrashlyticsCrashReporter

internal class SessionTracker(
    private val appContainer: AppContainer
): SessionTrackingApi, SessionHost by appContainer {
    /**
     * One extra buffer slot with drop-oldest lets tryEmit succeed without suspending, even when no
     * collector keeps up.
     */
    val sessionEvents = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private var lastCheckedDuration = Duration.ZERO

    private var sessionId: String = ""

    // A new session starts after more than two minutes between calls.
    @Synchronized
    fun refreshSessionId(): String {
        val now = currentDuration.value
        val idleDuration = now.minus(lastCheckedDuration)
        lastCheckedDuration = now

        // The test is strictly greater, so gaps of 1 and then 3 minutes keep and then renew the
        // id, and a gap of exactly two minutes keeps it.
        return if (idleDuration > 2.minutes) {
            generateSessionId().also {
                (crashReporter as CrashlyticsCrashReporter).crashlytics.setCustomKey("session", it)
                sessionId = it
                sessionEvents.tryEmit(Unit)
            }
        } else {
            sessionId
        }
    }

    private fun generateSessionId(): String {
        return idGenerator.generate(16)
    }
}
