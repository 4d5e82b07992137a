package pellevan.saykit.core;

/**
 * Declares no members; implementing it only tags a type.
 */
public interface EmptyMarker {
}
