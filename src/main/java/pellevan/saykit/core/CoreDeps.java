/*
 * Minimal dependency contract giving core code a logger, analytics and config.
 */
package pellevan.saykit.core;

public interface CoreDeps {

    Logger getLogger();

    Analytics getAnalytics();

    Config getConfig();
}
