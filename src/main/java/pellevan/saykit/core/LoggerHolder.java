/*
 * Supplies a Logger together with a SessionStats store to the code that uses it.
 */
package pellevan.saykit.core;

public interface LoggerHolder {
    Logger getLogger();

    SessionStats getStore();
}
