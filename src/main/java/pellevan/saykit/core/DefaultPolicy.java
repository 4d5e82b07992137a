/*
 * Policy implementation that adds no fields or methods of its own.
 */
package pellevan.saykit.core;

public final class DefaultPolicy implements Policy {
}
