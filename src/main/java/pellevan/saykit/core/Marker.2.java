package pellevan.saykit.core;

/**
 * Has no members and serves only as a type tag for implementers.
 */
public interface Marker {
}
