/*
 * Exposes a single Logger to code that needs only logging.
 */
package pellevan.saykit.core;

public interface LoggerSource {
    Logger getLogger();
}
