/*
 * Bundles the application, logger, analytics, scheduler and current duration needed to schedule
 * work.
 */
package pellevan.saykit.core;

import android.app.Application;

import pellevan.shared.platform.CurrentDuration;

public interface SchedulingDependencies {
    Application getApplication();

    Logger getLogger();

    Analytics getAnalytics();

    Scheduler getScheduler();

    CurrentDuration getCurrentDuration();
}
