/*
 * Forwards each reported throwable to Firebase Crashlytics as a recorded non-fatal exception.
 */
package pellevan.saykit.platform

import com.google.firebase.crashlytics.FirebaseCrashlytics
import pellevan.saykit.core.CrashReporter

class CrashlyticsCrashReporter(val crashlytics: FirebaseCrashlytics) : CrashReporter {
    override fun report(throwable: Throwable) = crashlytics.recordException(throwable)
}
