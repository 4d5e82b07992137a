package pellevan.saykit.platform

import pellevan.saykit.core.EventBus
import pellevan.saykit.core.Logger

/** The program's event bus: errors its parts report go to the log. */
class PlatformEventBus(private val logger: Logger) : EventBus {
    fun reportError(error: Throwable) {
        logger.error("[EventBus][reportError] ${error.message}", error)
    }
}
