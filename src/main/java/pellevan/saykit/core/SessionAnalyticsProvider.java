package pellevan.saykit.core;

/**
 * Pairs analytics with session statistics for consumers that need both.
 */
public interface SessionAnalyticsProvider {
    Analytics getAnalytics();

    SessionStats getSessionStats();
}
