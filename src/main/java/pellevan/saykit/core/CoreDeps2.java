package pellevan.saykit.core;

/**
 * Same shape as CoreDeps, but with session stats in place of config.
 */
public interface CoreDeps2 {

    Logger getLogger();

    Analytics getAnalytics();

    SessionStats getSessionStats();
}
