/*
 * Declares a single query for whether the implementer is enabled.
 */
package pellevan.saykit.core;

public interface Enableable {
    boolean isEnabled();
}
