package pellevan.saykit.core

import kotlinx.coroutines.withContext

class CancelAlarmLambda(
    val host: NotificationAlarmScheduler,
    val requestCode: Int,
) {
    suspend operator fun invoke(): Any? {
        DebugLog.log(host.components.logger, "NotificationAlarmScheduler", "cancel requestCode=$requestCode", null)
        // The log line is written on the caller's context. Only the cancel itself is moved to the
        // background dispatcher.
        return withContext(
            (host.components.dispatchers as DispatcherProviderImpl).background.value,
        ) {
            host.cancelAlarm(requestCode)
        }
    }
}
