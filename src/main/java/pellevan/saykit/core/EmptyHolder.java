/*
 * Empty final class with no members; it carries no state or behavior.
 */
package pellevan.saykit.core;

public final class EmptyHolder {
}
