package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope

interface TimerProvider
interface LiveUpdatesCommandSenderApi

/** What LiveUpdateTimers reads from the container. */
interface LiveUpdateApi {
    val logger: Logger
    val scope: CoroutineScope
}

/** What LiveUpdatesCommandSender reads from the container. */
interface LiveUpdatesHost {
    val logger: Logger
    val analytics: Analytics
}

/** The named countdowns a live update defines; null or zero stops one. */
class LiveUpdateData(val values: Map<String, Duration?>)

sealed class LiveUpdatesAction {
    /** A command a live update carries, identified by its [hash]. */
    class LiveUpdatesCommand(val kind: String, val hash: String, val stringValue: String?, val floatValue: Float, val intValue: Int) :
        LiveUpdatesAction()
}
