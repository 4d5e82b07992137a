/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package pellevan.saykit.core;

public interface Marker {
}
