package pellevan.saykit.core;

/**
 * Same shape as CoreDeps, but with session stats in place of config.
 */
public interface SessionStatsDependencies {

    Logger getLogger();

    Analytics getAnalytics();

    SessionStats getSessionStats();
}
