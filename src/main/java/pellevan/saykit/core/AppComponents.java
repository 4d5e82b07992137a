/*
 * Gives access to network config, session store, logger, analytics tracker and infrastructure
 * providers.
 */
package pellevan.saykit.core;

public interface AppComponents {
    NetworkConfig getNetworkConfig();

    SessionStore getSessionStore();

    Logger getLogger();

    AnalyticsTracker getAnalyticsTracker();

    InfrastructureProviders getProviders();
}
