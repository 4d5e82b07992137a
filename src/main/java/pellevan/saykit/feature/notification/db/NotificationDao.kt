package pellevan.saykit.feature.notification.db

/** The notification database's scheduled notifications (NotificationStore); no part reads them yet. */
interface NotificationDao
