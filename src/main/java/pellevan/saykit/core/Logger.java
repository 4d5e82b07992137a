package pellevan.saykit.core;

/**
 * The program's log; DebugLogger writes it to Android's log while enabled.
 */
public interface Logger {
    void debug(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable t);
}
