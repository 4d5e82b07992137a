package pellevan.saykit.core

/** What happens to the player's session: SessionTracker's sessionEvents tell of each new one. */
enum class SessionEvent { Started }

/** The player's session as the program follows it: [number] counts the sessions started since the start. */
class Session(val app: AppContainer) {
    @Volatile
    var number = 0
        private set

    @Synchronized
    fun sessionAction(event: SessionEvent) {
        if (event == SessionEvent.Started) number++
        app.logger.debug("[Session][sessionAction] $event, number $number")
    }
}

/** Hands session events on to the session (DispatcherEvents.kt). */
class Dispatcher(val app: AppContainer)
