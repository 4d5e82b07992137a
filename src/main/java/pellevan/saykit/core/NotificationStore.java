/*
 * Supplies a logger, a clock and the notification DAO.
 */
package pellevan.saykit.core;

import pellevan.saykit.feature.notification.db.NotificationDao;

public interface NotificationStore {
    Logger getLogger();

    Clock getClock();

    NotificationDao getNotificationDao();
}
