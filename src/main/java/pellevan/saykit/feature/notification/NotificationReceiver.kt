package pellevan.saykit.feature.notification

import pellevan.saykit.core.BaseNotificationReceiver

/** The notification broadcasts (alarms), each handed to NotificationWorker. */
class NotificationReceiver : BaseNotificationReceiver()
