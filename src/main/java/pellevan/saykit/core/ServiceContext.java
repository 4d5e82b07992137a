/*
 * Supplies network state, app config, a logger and a coroutine scope to services.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

public interface ServiceContext {
    NetworkStateSource getCache();

    AppConfig getConfig();

    pellevan.saykit.core.Logger getLogger();

    CoroutineScope getScope();
}
