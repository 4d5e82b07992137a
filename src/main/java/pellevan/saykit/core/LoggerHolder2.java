package pellevan.saykit.core;

/**
 * Exposes only a logger, for components that need nothing else.
 */
public interface LoggerHolder2 {
   Logger getLogger();
}
