/*
 * Pairs a coroutine scope with an event bus for implementers.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

public interface ScopeOwner {
    CoroutineScope getCoroutineScope();

    EventBus getEventBus();
}
