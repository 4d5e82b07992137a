/*
 * Logs through ErrorLoggerImpl with prefix passed twice and a 0L argument. The details go in as
 * the stacktrace unless mask bit 8 is set, in which case null is passed.
 */
package pellevan.saykit.core;

public interface ErrorLogger {
    static void logWithDefaults(ErrorLogger errorLogger, String prefix, String message, String details, int mask) {
        String stacktrace = (mask & 8) != 0 ? null : details;
        ((ErrorLoggerImpl) errorLogger).log(prefix, message, 0L, prefix, stacktrace);
    }
}
