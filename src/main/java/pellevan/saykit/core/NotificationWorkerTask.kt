/*
 * Logs, reads the ARG_ACTION input (defaulting to "Alarm") and hands it to the notification
 * center.
 */
package pellevan.saykit.core

import pellevan.saykit.feature.notification.NotificationWorker

internal suspend fun NotificationWorker.runTask(): Unit {
    DebugLog.log(logger, "NotificationWorker", "doWork", null)
    val action: String = inputData.getString("ARG_ACTION")?: "Alarm"
    notificationCenter.handleAction(action)
}
