/*
 * Declares the shared services that an implementing container supplies to core code through
 * getters, from logging and configuration to networking, storage and time sources; it holds no
 * state itself.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.IdGenerator;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface AppComponent {

    Logger getLogger();

    Analytics getAnalytics();

    Config getConfig();

    CoroutineScope getScope();

    Network getNetwork();

    Repository getRepository();

    CurrentDuration getCurrentDuration();

    IdGenerator getIdGenerator();

    TimeDiffer getTimeDiffer();

    SessionStore getSessionStore();

    Storage getStorage();
}
