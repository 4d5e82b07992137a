/*
 * Gives implementers a session, logger, clock and coroutine scope from one source.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

public interface ScopeHolder {
    Session getSession();
    Logger getLogger();
    Clock getClock();

    CoroutineScope getCoroutineScope();
}
