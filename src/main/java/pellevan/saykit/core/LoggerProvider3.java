package pellevan.saykit.core;

/**
 * Supplies the SDK logger to implementers.
 */
public interface LoggerProvider3 {
    Logger getLogger();
}
