/*
 * Gives implementers one source for a logger, analytics and the settings container.
 */
package pellevan.saykit.core;

public interface AnalyticsHost {
    Logger getLogger();

    Analytics getAnalytics();

    SettingsContainer getSettingsContainer();
}
