/*
 * Contract for reaching analytics, the event bus and the Android context.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ContextHolder {
    Analytics getAnalytics();

    EventBus getEventBus();

    Context getContext();
}
