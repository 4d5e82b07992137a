/*
 * A marker interface that extends BaseMarker and adds no members.
 */
package pellevan.saykit.core;

public interface CompositeMarker extends BaseMarker {}
