/*
 * Groups the logger, analytics, clock store, current duration, Gson and time source that reporting
 * code draws from one context.
 */
package pellevan.saykit.core;

import com.google.gson.Gson;

import pellevan.shared.platform.CurrentDuration;

public interface ReportingContext {
    pellevan.saykit.core.Logger getLogger();

    Analytics getAnalytics();

    Clock getClockStore();

    CurrentDuration getCurrentDuration();

    Gson getGson();

    TimeSource getClockSource();
}
