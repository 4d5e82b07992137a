/*
 * Empty interface with no methods; it exists only as a type to implement.
 */
package pellevan.saykit.core;

public interface TypeMarker {
}
