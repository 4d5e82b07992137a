/*
 * Requires implementers to supply the app coroutine scope.
 */
package pellevan.saykit.core;

public interface ScopeProvider {
    AppScope getCoroutineScope();
}
