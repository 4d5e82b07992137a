/*
 * Requires implementers to expose a Logger and declares nothing else.
 */
package pellevan.saykit.core;

public interface DebugLoggerProvider {
    Logger getLogger();
}
