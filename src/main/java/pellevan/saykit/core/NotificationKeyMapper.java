/*
 * Stateless function, shared through INSTANCE, that maps a Notification to its key; any other
 * input fails the cast.
 */
package pellevan.saykit.core;

import kotlin.jvm.functions.Function1;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationKeyMapper implements Function1 {

    public static final NotificationKeyMapper INSTANCE = new NotificationKeyMapper();

    @Override
    public final Object invoke(Object obj) {
        return ((Notification) obj).getKey();
    }
}
