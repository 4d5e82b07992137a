/*
 * Supplies a coroutine scope together with a current-duration source and a ticker.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

public interface CoroutineDurationProvider {

    CoroutineScope getScope();

    CurrentDuration getCurrentDuration();

    Ticker getTimer();
}
