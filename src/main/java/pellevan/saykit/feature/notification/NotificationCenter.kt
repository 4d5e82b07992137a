package pellevan.saykit.feature.notification

import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.saykit.core.Logger
import pellevan.saykit.core.log

/** Where the notification actions run: each is logged and told to the program's listeners ([actions]). */
class NotificationCenter(private val logger: Logger) {
    val actions = MutableSharedFlow<String>(replay = 1)

    suspend fun handleAction(action: String) {
        logger.log("NotificationCenter", "handleAction", action)
        actions.emit(action)
    }
}
