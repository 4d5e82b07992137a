package pellevan.saykit.feature.notification.db

/** The notifications kept for the notification store. */
interface NotificationDao
