/*
 * Dependency set that holds nothing but a logger.
 */
package pellevan.saykit.core;

public interface LoggerOnlyDependencies {
   Logger getLogger();
}
