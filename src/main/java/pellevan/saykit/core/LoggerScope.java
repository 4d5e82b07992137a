package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

/**
 * Supplies a Logger together with the CoroutineScope for work.
 */
public interface LoggerScope {
    Logger getLogger();

    CoroutineScope getCoroutineScope();
}
