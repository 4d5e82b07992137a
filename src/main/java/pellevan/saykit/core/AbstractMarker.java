/*
 * An abstract class with no fields or methods, so its subclasses inherit nothing from it.
 */
package pellevan.saykit.core;

public abstract class AbstractMarker {
}
