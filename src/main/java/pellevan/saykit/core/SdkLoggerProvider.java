/*
 * Requires implementers to expose a Logger and declares nothing else.
 */
package pellevan.saykit.core;

public interface SdkLoggerProvider {
    Logger getLogger();
}
