package pellevan.saykit.core;

/**
 * Marker class with no fields or methods.
 */
public final class EmptyState {}
