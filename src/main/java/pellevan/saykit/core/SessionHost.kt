/*
 * Three read-only properties. SessionTrackingApi declares nothing beyond what SessionProvider
 * declares.
 */
package pellevan.saykit.core

import pellevan.shared.common.IdGenerator
import pellevan.shared.platform.CurrentDuration

/** What SessionTracker reads from the container. */
interface SessionHost {
    val currentDuration: CurrentDuration
    val crashReporter: CrashReporter
    val idGenerator: IdGenerator
}

interface SessionTrackingApi : SessionProvider
