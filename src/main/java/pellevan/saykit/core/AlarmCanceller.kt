/*
 * Cancels the scheduler's alarm for one request code: it logs the cancel, then runs cancelAlarm on
 * the background dispatcher and returns that result to the suspended caller.
 */
package pellevan.saykit.core

import kotlinx.coroutines.withContext
import pellevan.saykit.feature.notification.NotificationAlarmScheduler

class AlarmCanceller(
    val scheduler: NotificationAlarmScheduler,
    val requestCode: Int,
) {
    suspend operator fun invoke(): Any? {
        DebugLog.log(scheduler.components.logger, "NotificationAlarmScheduler", "cancel", "requestCode=$requestCode")
        return withContext(
            scheduler.components.dispatchers.background.value,
        ) {
            scheduler.cancelAlarm(requestCode)
        }
    }
}
