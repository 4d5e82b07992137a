package pellevan.saykit.core

/** Reports caught errors to the crash service (CrashlyticsCrashReporter). */
interface CrashReporter {
    fun report(throwable: Throwable)
}
