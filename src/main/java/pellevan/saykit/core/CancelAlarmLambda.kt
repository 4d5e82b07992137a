package pellevan.saykit.core

import kotlinx.coroutines.withContext
import pellevan.saykit.feature.notification.NotificationAlarmScheduler

class CancelAlarmLambda(
    val host: NotificationAlarmScheduler,
    val requestCode: Int,
) {
    suspend operator fun invoke(): Any? {
        DebugLog.log(host.components.logger, "NotificationAlarmScheduler", "cancel", "requestCode=$requestCode")
        // The log line is written on the caller's context. Only the cancel itself is moved to the
        // background dispatcher.
        return withContext(
            (host.components.dispatchers as AppDispatchers).background.value,
        ) {
            host.cancelAlarm(requestCode)
        }
    }
}
