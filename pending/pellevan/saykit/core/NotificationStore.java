package pellevan.saykit.core;

import pellevan.saykit.feature.notification.db.NotificationDao;

/**
 * Dependencies for notification storage: logger, clock and notification DAO.
 */
public interface NotificationStore {
    SdkLogger getLogger();

    AppClock getClock();

    NotificationDao getNotificationDao();
}
