/*
 * An empty interface; implementing it adds no methods or behavior.
 */
package pellevan.saykit.core;

public interface Handle {}
