package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

/**
 * Bundles the analytics, offerwall state, config provider, logger and scope that offerwall code
 * reads.
 */
public interface OfferwallComponents {
    Analytics getAnalytics();

    OfferwallRepository getOfferwallState();

    ConfigProvider getConfigProvider();

    Logger getLogger();

    CoroutineScope getScope();
}
